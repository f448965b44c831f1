/*
 * Lets the user type text and returns it to the starting activity: save puts the text under extra
 * "add" with result code 40 and finishes, while back finishes without setting a result.
 */
package com.valdelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valdelio.R;

public class WriteAdd extends BaseActivity {
	private Button buck,save;
	private EditText addwrite;
	private String addcontent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addwrite);
		addwrite = (EditText) this.findViewById(R.id.et_content);
		buck = (Button) this.findViewById(R.id.btn_back);
		save = (Button) this.findViewById(R.id.but_save);
		buck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WriteAdd.this.finish();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addcontent = addwrite.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("add", addcontent);
				// Callers must check for result code 40, not RESULT_OK, to read the text.
				WriteAdd.this.setResult(40,intent);
				WriteAdd.this.finish();
			}
		});
	}

	
}
