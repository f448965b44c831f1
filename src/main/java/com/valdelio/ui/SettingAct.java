/*
 * Settings screen for the app theme and the shake sensitivity, both stored through
 * PreferenceHelper. init reads the stored values and preselects the matching radio button and
 * spinner row, and the listeners attached after it write new choices back. A theme choice stores a
 * style id and calls reload. Spinner rows 0 to 3 store the thresholds 13, 16, 19 and 22, which
 * SameCityAuthorAct compares against accelerometer readings.
 */
package com.valdelio.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.valdelio.R;
import com.valdelio.util.PreferenceHelper;

public class SettingAct extends BaseActivity{

	private Button back;
	private RadioButton rbtn_01,rbtn_02;
	private Spinner spinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		back = (Button) findViewById(R.id.btn_back);
		rbtn_01 =(RadioButton) findViewById(R.id.rbtn_01);
		rbtn_02 = (RadioButton) findViewById(R.id.rbtn_02);
		spinner = (Spinner) findViewById(R.id.spinner);
		// Runs before the listeners are attached, so checking the stored theme here does not store
		// it again or call reload.
		init();
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//设置主题
		rbtn_01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both buttons fire when the choice moves, so only the one that becomes checked
				// writes and reloads.
				if(isChecked){
					PreferenceHelper.setTheme(SettingAct.this,R.style.AppTheme_Default);
					reload();
				}
			}
		});
		rbtn_02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferenceHelper.setTheme(SettingAct.this,R.style.AppTheme_Red);
					reload();
				}
			}
		});
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: choosing the third row (position 2) stores 19. Positions outside 0 to 3
				// store nothing.
				switch(position){
				case 0:PreferenceHelper.setSensitivity(SettingAct.this, 13);break;
				case 1:PreferenceHelper.setSensitivity(SettingAct.this, 16);break;
				case 2:PreferenceHelper.setSensitivity(SettingAct.this, 19);break;
				case 3:PreferenceHelper.setSensitivity(SettingAct.this, 22);break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	private void init(){
		int theme_id = PreferenceHelper.getTheme(this);
		// A stored id that matches neither style leaves both buttons unchecked.
		if(theme_id == R.style.AppTheme_Default){
			rbtn_01.setChecked(true);
		}else if(theme_id == R.style.AppTheme_Red){
			rbtn_02.setChecked(true);
		}
		int sensitivity = PreferenceHelper.getSensitivity(this);
		// A value outside the four known thresholds leaves the spinner on its default row.
		if (sensitivity == 19) {
			spinner.setSelection(2);
		} else if (sensitivity == 16){
			spinner.setSelection(1);
		} else if (sensitivity == 13){
			spinner.setSelection(0);
		}else if (sensitivity == 22){
			spinner.setSelection(3);
		}
	}
}
