/*
 * Lets a signed-in user pick a fixed recharge amount and hands a signed payment URL to the SDKAPI
 * SMS payment flow. onCreate reads the user id from the launching intent and wires each amount
 * button to PayMoney with its amount as a string. PayMoney builds an order id and an Md5 digest
 * over amount, order id, user id and key, puts them in the URL query, and starts the SDK. The
 * SDK's callback shows a toast for each result code it knows.
 */
package com.valdelio.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.net.Md5;
import com.vsofo.vpaysmszf.IPayResultCallback;
import com.vsofo.vpaysmszf.SDKAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 短信充值页面
 *
 */
public class SmsPayAct extends BaseActivity{
	private Button back_btn,m5_btn,m10_btn,m15_btn,m20_btn,m30_btn; 
	/**
	 * oid, md5 and payurl are rebuilt on every PayMoney call, and payurl is cleared again once the
	 * SDK reports a result.
	 */
	private String uid,oid,md5,payurl="";
	public String wzm = "书香阁"; 
	private String key="YOUR_SIGN_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smspay);
		back_btn = (Button)findViewById(R.id.btn_back);
		m5_btn = (Button)findViewById(R.id.m5);
		m10_btn = (Button)findViewById(R.id.m10);
		m15_btn = (Button)findViewById(R.id.m15);
		m20_btn = (Button)findViewById(R.id.m20);
		m30_btn = (Button)findViewById(R.id.m30);
		// This may be null if the launcher omitted the extra. PayMoney checks for that before it
		// builds any order.
		uid = getIntent().getStringExtra("userid");
		
		back_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}	
		});
		m5_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				PayMoney("5");
			}	
		});
		m10_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				PayMoney("10");
			}	
		});
		m15_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				PayMoney("15");
			}	
		});
		m20_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				PayMoney("20");
			}	
		});
		m30_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				PayMoney("30");
			}	
		});
	}
	private void PayMoney(String money){
		Random rand = new Random();
		// This is always a three-digit number from 100 to 999, and it becomes the prefix of the
		// order id.
		int mibao = rand.nextInt(900)+100;
		SimpleDateFormat sDateFormat   =   new   SimpleDateFormat("yyyyMMddhhmmss", Locale.CHINA);     
		String date   =   sDateFormat.format(new Date());
		if(uid==null || ("").equals(uid))
			Toast.makeText(getApplicationContext(), "用户信息获取失败！无法充值！请重新登录再试！", Toast.LENGTH_SHORT).show();
		else{
			// The order id is the three random digits followed by the 14-character formatted time,
			// so it is always 17 characters long.
			oid = String.valueOf(mibao)+date;
			// The digest input joins amount, order id, user id and key with no separators, in this
			// fixed order. The same amount, order id and user id are then sent in the query beside
			// the digest.
			String signSource = money+oid+uid+this.key;
			md5 = Md5.getMd5Value(signSource);
			payurl = "http://www1.novel-site.example/modules/pay/mobilepay_app.php?mz="+money+"&md5="+md5+"&uid="+uid+"&oid="+oid;
			SDKAPI.startPay(this, payurl, wzm, new IPayResultCallback(){
				@Override
				public void onPayResult(int resultCode, String resultString,
						String reserved) {
					// Only codes 100 to 104 produce a toast; any other result code is ignored.
					payurl = "";wzm = "";String msg="";
					if(100==resultCode){
						msg = "支付请求已提交，请返回账户查询余额。";
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					}
					if(101==resultCode){
						
						Toast.makeText(getApplicationContext(), resultString,
								Toast.LENGTH_LONG).show();
					}
					if(102==resultCode){
						msg = resultString;
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					}
					if(103==resultCode){
						msg = "请到收件箱接收短信，并回复确认支付。";
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					}
					if(104==resultCode){
						msg = resultString;
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					}
				}		
			});	
		}
	}
}
