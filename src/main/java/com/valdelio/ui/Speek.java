/*
 * Shows a single screen whose button closes it and returns result code 30, with an empty intent,
 * to the activity that started it.
 */
package com.valdelio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.valdelio.R;

public class Speek extends Activity {
	private Button over;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speak);
		over = (Button)findViewById(R.id.but_over);
		over.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 以结果码30返回并关闭页面
				Intent upintent = new Intent();		
				// The caller receives this code only if it launched this screen with
				// startActivityForResult.
				Speek.this.setResult(30, upintent);
				Speek.this.finish();
			}
		});
	}
	
}
