/*
 * Collects a phone number and an amount choice, asks the SDK to send an SMS verification code for
 * an order, and on success opens UnicomPayAct with the details of that order. The button click
 * validates the phone number, then initData builds the request parameters and calls doAction with
 * this activity as the RequestDelegate. Both callbacks post their payload to SendHandler, which
 * shows it as a toast. The fields phone, money and payIndex are written before the request is sent
 * and read back by the handler when the response arrives.
 */
package com.valdelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.util.Security;
import com.zte.woreader.SDKApi;
import com.zte.woreader.constant.NetConfiguration;
import com.zte.woreader.net.RequestDelegate;
import com.zte.woreader.third.response.FeeOrderSMSResponse;
import com.zte.woreader.third.response.FeeQuitOrderSMSResponse;
import com.zte.woreader.third.response.FeeSMSCodeResponse;
import com.zte.woreader.third.response.FeeisOrderedResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class UnicomSendSmsAct extends UnicomBaseAct implements RequestDelegate
{
	private Button btn_back;
	private Spinner sp_pay_money;
	private HashMap<String, String> params;
	private Button sendSMS_btn;
	private EditText et_phone;
	private String phone = "";
	private String money = "";
	private Handler handler;
	/**
	 * paycode and productids are parallel arrays indexed by the spinner position, so they must
	 * stay in the same order. The spinner must not offer more entries than they hold, or the
	 * lookup throws ArrayIndexOutOfBoundsException.
	 */
	private String[] paycode = { "6600040800","6600040900","6600041000","6600041100"};
	private String[] productids = { "10330262","10330259","10330258","10330256"};
	private int payIndex = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unicom_pay_sendsms);
		// Sets the static host field before initRspSDK runs and before any request can be made.
		initNet();
		SDKApi.instance().initRspSDK(Security.instance().getClientid(), Security.instance().getKeyversion());
		findViewById();
		// The handler must exist before a click can start a request, because both callbacks post
		// to it.
		handlerMessage(); 
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		sendSMS_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an empty or whitespace-only number is rejected here, and the number's
				// format is not checked.
				if(et_phone.getText().toString().trim().equals("")){
					Toast.makeText(UnicomSendSmsAct.this.getApplicationContext(),"手机号不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				phone = et_phone.getText().toString().trim();
				initData();
			}
		});

	}
	private void initNet() {
		NetConfiguration.HOST_PORT = "http://iread.wo.com.cn";
    }

	private void findViewById(){
		btn_back = (Button) findViewById(R.id.btn_back);
		sp_pay_money = (Spinner) findViewById(R.id.sp_pay_number);
		sendSMS_btn = (Button) findViewById(R.id.btn_gopay);
		et_phone = (EditText) findViewById(R.id.et_phone);
	}

	private void handlerMessage(){
		handler = new SendHandler(this);
	}
	
	private void initData(){
		params = new HashMap<String, String>();
		params.put("timestamp", Security.instance().getTimestamp());
		params.put("passcode", Security.instance().getPasscode());
		System.out.println("timestamp:"+Security.instance().getTimestamp());
		params.put("source", "11"); 
		// A position of -1 means nothing is selected. The paycode parameter is then omitted, while
		// money and payIndex keep their previous values, initially "" and 0, and the handler still
		// forwards them.
		if (sp_pay_money.getSelectedItemPosition() >= 0)
		{
			money = sp_pay_money.getSelectedItem().toString();
			payIndex = sp_pay_money.getSelectedItemPosition();
			params.put("paycode", paycode[payIndex]);
		}
				
		params.put("usercode", phone); 			// 资费账务发送手机号
		params.put("producttype", "2");
	    params.put("chargeunittype", "1");
	    params.put("optype", "order");
		// The request is asynchronous, and its result comes back through requestFinished or
		// requestFailed.
		SDKApi.instance().doAction("smscode", params, this);
	}

	@Override
	public void requestFailed(String msg)
	{
		// SendHandler was created in onCreate, so it is bound to the main looper, and the toasts
		// and activity start run on the UI thread.
		Message message = new Message();
		message.obj = msg;
		handler.sendMessage(message);
	}

	@Override
	public void requestFinished(Object object)
	{
		Message message = new Message();
		message.obj = object;
		handler.sendMessage(message);
	}
    /**
     * The handler is static and holds the activity only weakly, so queued messages do not keep a
     * finished activity in memory.
     */
    private static class SendHandler extends Handler {
    	private WeakReference<UnicomSendSmsAct> macts;
        public SendHandler(UnicomSendSmsAct mAct) {
        	macts = new WeakReference<UnicomSendSmsAct>(mAct);
        }
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	UnicomSendSmsAct mAct = macts.get();
        	// the activity may already be gone when the response arrives
        	if (mAct == null)
        	{
        		return;
        	}
			// A String payload is an error message. Among the response types, only
			// FeeSMSCodeResponse leads to the next screen, and the others are just displayed.
			if (msg.obj instanceof String)
			{
				Toast.makeText(mAct.getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
			else if (msg.obj instanceof FeeisOrderedResponse)
			{
				Toast.makeText(mAct.getApplicationContext(), ((FeeisOrderedResponse)msg.obj).toString(), Toast.LENGTH_SHORT).show();
			}
			else if (msg.obj instanceof FeeOrderSMSResponse)
			{
				Toast.makeText(mAct.getApplicationContext(), ((FeeOrderSMSResponse)msg.obj).toString(), Toast.LENGTH_SHORT).show();
			}
			else if (msg.obj instanceof FeeQuitOrderSMSResponse)
			{
				Toast.makeText(mAct.getApplicationContext(), ((FeeQuitOrderSMSResponse)msg.obj).toString(), Toast.LENGTH_SHORT).show();
			}
			else if (msg.obj instanceof FeeSMSCodeResponse)
			{
				Toast.makeText(mAct.getApplicationContext(), ((FeeSMSCodeResponse)msg.obj).toString(), Toast.LENGTH_SHORT).show();
				// The extras are picked by the saved index, so spinner position 2 forwards
				// paycode[2] and productids[2] together with the spinner's text as money.
				Intent intent = new Intent(mAct,UnicomPayAct.class);
				intent.putExtra("phone", mAct.phone);
				intent.putExtra("paycode", mAct.paycode[mAct.payIndex]);
				intent.putExtra("productid", mAct.productids[mAct.payIndex]);
				intent.putExtra("money", mAct.money);
				mAct.startActivity(intent);
			}
        }
    }
}
