/*
 * Completes an SMS-verified purchase through the payment SDK. onCreate sets the SDK host,
 * initialises the SDK with the client id and key version from Security, reads phone, paycode,
 * productid and money from the intent and shows the code-entry panel. When the user submits the
 * SMS code, initData checks the user and order fields, makes a new order id, builds the request
 * map and calls the "feeorder" action with this activity as the RequestDelegate. Both delegate
 * callbacks wrap their argument in a Message for PayHandler. PayHandler shows each result as a
 * toast and switches to the finish panel on a FeeOrderSMSResponse.
 */
package com.valdelio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.data.UserInfo;
import com.valdelio.util.Security;
import com.zte.woreader.SDKApi;
import com.zte.woreader.constant.NetConfiguration;
import com.zte.woreader.net.RequestDelegate;
import com.zte.woreader.third.response.FeeOrderSMSResponse;
import com.zte.woreader.third.response.FeeQuitOrderSMSResponse;
import com.zte.woreader.third.response.FeeSMSCodeResponse;
import com.zte.woreader.third.response.FeeisOrderedResponse;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class UnicomPayAct extends UnicomBaseAct implements RequestDelegate{

	private Button pay_btn;
	private Button pay_end_btn;
	private Button back_btn;
	private EditText et_smsnum;
	private LinearLayout ll_sms;
	private LinearLayout ll_end;
	private TextView tv_money;
	private TextView tv_name;
	
	/**
	 * These values come from the intent; initData refuses to send unless phone, paycode and
	 * productid are all non-empty.
	 */
	private String phone;
	private String productid;
	private String paycode;
	private String money;
	private String sms_num;
	/**
	 * A new order id is generated on every pay attempt, just before the request map is built.
	 */
	private String oid;
	
	private HashMap<String, String> params;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unicom_pay);
		
		// The host and SDK setup come first so they are ready before any request can be sent.
		initNet();
		SDKApi.instance().initRspSDK(Security.instance().getClientid(),
				Security.instance().getKeyversion());
		// This private no-argument method is not Activity.findViewById(int); it also reads the
		// intent extras.
		findViewById();
		// Needs the views bound by the previous call; the screen starts on the code-entry panel.
		changeViewLayout(false);	
		// The handler must exist before the first pay tap, since both delegate callbacks post to
		// it.
		handlerMessage();
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UnicomPayAct.this.finish();
			}
		});
		
		pay_end_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UnicomPayAct.this.close();
			}
		});
		
		pay_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only code is rejected before any request is made.
				if(et_smsnum.getText().toString().trim().equals("")){
					Toast.makeText(getApplicationContext(), "您输入的验证码为空！", 
							Toast.LENGTH_SHORT).show();
				}else{
					sms_num=et_smsnum.getText().toString().trim();
					initData();					
				}
			}
		});
	}

	private void initNet() {
		// This sets a static field, so it affects every SDK request in the process.
		NetConfiguration.HOST_PORT = "http://iread.wo.com.cn";
	}

	private void findViewById() {
		phone=this.getIntent().getStringExtra("phone");
		paycode=this.getIntent().getStringExtra("paycode");
		productid=this.getIntent().getStringExtra("productid");
		money=this.getIntent().getStringExtra("money");
		
		back_btn=(Button)findViewById(R.id.btn_back);
		pay_btn=(Button)findViewById(R.id.btn_gopay);
		et_smsnum=(EditText)findViewById(R.id.et_sms_num);
		pay_end_btn=(Button)findViewById(R.id.btn_endpay);
		ll_end=(LinearLayout)findViewById(R.id.ll_end);
		ll_sms=(LinearLayout)findViewById(R.id.ll_sms_num);
		tv_money=(TextView)findViewById(R.id.tv_money);
		tv_name=(TextView)findViewById(R.id.tv_username);
		tv_name.setText(UserInfo.getInstance().getUserName());
		tv_money.setText(money);
	}

	private void initData() {
		// The logged-in user id is sent as the username parameter, so a missing id stops the
		// payment.
		if(UserInfo.getInstance().getUserID()==null||
				UserInfo.getInstance().getUserID().equals("")){
			Toast.makeText(getApplicationContext(), "获取充值用户信息出错，请重新登录后再试！", 
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(phone==null||phone.equals("")||paycode==null||paycode.equals("")
				||productid==null||productid.equals("")){
			Toast.makeText(getApplicationContext(), "充值失败，请重试！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Must run before the map is filled, because oid is put into it below.
		createOrderID();
		params = new HashMap<String, String>();
		
		// The timestamp and passcode are taken from Security for each request.
		params.put("timestamp",Security.instance().getTimestamp());
		params.put("passcode", Security.instance().getPasscode());
		params.put("source", "11");
		params.put("usercode", phone);
		params.put("paycode", paycode);
		params.put("username", UserInfo.getInstance().getUserID());
		params.put("productdesc", "示例阅读金币("+money+")");
		params.put("smscode", sms_num);
		params.put("orderid", oid);
		params.put("ordertype", "1");
		params.put("paytype", "1");		
		params.put("productid", productid);
		// The outcome arrives later through requestFailed or requestFinished on this activity.
		SDKApi.instance().doAction("feeorder", params, this);
	}
	
	private void handlerMessage() {
		handler=new PayHandler(UnicomPayAct.this);
	}
	
	private static class PayHandler extends Handler{

		private WeakReference<UnicomPayAct> macts;
		
		public PayHandler(UnicomPayAct mAct) {
			macts=new WeakReference<UnicomPayAct>(mAct);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UnicomPayAct mAct=macts.get();
			// Messages that arrive after the activity has been collected are dropped.
			if(mAct==null) return;
			// The handler branches on the type of msg.obj. A String comes from requestFailed and
			// is shown as it is, while SDK response objects are shown through toString.
			if(msg.obj instanceof String){				
				Toast.makeText(mAct.getApplicationContext(), (String)msg.obj, 
						Toast.LENGTH_SHORT).show();
			}else if(msg.obj instanceof FeeisOrderedResponse){				
				//用于判断某个号码的某个产品是否已经订购
				Toast.makeText(mAct.getApplicationContext(), ((FeeisOrderedResponse)msg.obj).toString(), 
						Toast.LENGTH_SHORT).show();
			}else if(msg.obj instanceof FeeOrderSMSResponse){
				// Only this response type switches from the code panel to the finish panel.
				mAct.changeViewLayout(true);
				//发送订购的验证码
				Toast.makeText(mAct.getApplicationContext(), ((FeeOrderSMSResponse)msg.obj).toString(), 
						Toast.LENGTH_SHORT).show();
			}else if(msg.obj instanceof FeeQuitOrderSMSResponse){
				Toast.makeText(mAct.getApplicationContext(), ((FeeQuitOrderSMSResponse)msg.obj).toString(), 
						Toast.LENGTH_SHORT).show();
			}else if(msg.obj instanceof FeeSMSCodeResponse){
				//用于木有取到SmsCode的时候发送 解决方法
				Toast.makeText(mAct.getApplicationContext(), ((FeeSMSCodeResponse)msg.obj).toString(), 
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private void changeViewLayout(boolean ischange){
		if(ischange){
			ll_sms.setVisibility(View.GONE);
			ll_end.setVisibility(View.VISIBLE);
		}else{
			ll_sms.setVisibility(View.VISIBLE);
			ll_end.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The order id is a 3-digit random prefix followed by a 14-digit timestamp, 17 characters in
	 * all. Example: nextInt(900) returning 42 gives the prefix 142, which is placed before the
	 * formatted time.
	 */
	private void createOrderID(){  
        Random rand = new Random();  
        int d=rand.nextInt(900);  
        // nextInt(900) yields 0 to 899, so adding 100 gives 100 to 999 and the prefix always has
        // three digits.
        int rand_num = d+100;  
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
        String date = sDateFormat.format(new Date());
        oid=String.valueOf(rand_num)+date;
	} 

	@Override
	public void requestFailed(String arg0) {
		// Posting through the handler created in onCreate makes the toast run on the main thread,
		// whatever thread the SDK calls this from.
		Message msg=new Message();
		msg.obj=arg0;
		handler.sendMessage(msg);
	}

	@Override
	public void requestFinished(Object arg0) {
		Message msg=new Message();
		msg.obj=arg0;
		handler.sendMessage(msg);
	}
}
