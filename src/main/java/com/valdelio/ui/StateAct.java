/*
 * Shows the author agreement screen and forwards to ApplayAct only once the checkbox is ticked.
 * The user id from the launching intent is passed unchanged to ApplayAct, and this screen then
 * finishes so that back navigation skips it.
 */
package com.valdelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.valdelio.R;

/**
 * 作者声明页面
 * 申请须知入口
 */
public class StateAct extends BaseActivity {

	private CheckBox cb_agree;
	private Button bt_agree,bt_back;
	private String userid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.state);
		this.userid = getIntent().getStringExtra("userid");
		cb_agree = (CheckBox)findViewById(R.id.checkBox1);
		bt_agree = (Button)findViewById(R.id.btn_sure);
		bt_back = (Button)findViewById(R.id.btn_back);
		bt_agree.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// If the box is unticked, the user stays here and sees a toast instead of the
					// application form.
					if(cb_agree.isChecked()){
						Intent intent = new Intent(StateAct.this,ApplayAct.class);
						intent.putExtra("userid", userid);
						startActivity(intent);
						finish();
					}else{
						Toast.makeText(StateAct.this,"申请作家须阅读并同意书香阁作家守则",Toast.LENGTH_SHORT).show();
					}	
			}
		});
		bt_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
