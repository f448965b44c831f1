/*
 * Shows a list of authors from the user's province and city, found through a network location fix.
 * The Baidu location client is started in onCreate. Its first network result trims the place
 * names, stops the client and starts a background thread that fetches authors through HttpandJson
 * into the shared authorlist field. The thread then sends message 3 to AuthorHandler, which hides
 * the loading views, shows the new batch and sets isfinish again. Later batches come from a shake,
 * caught by the accelerometer listener that lives between onResume and onPause, or from a footer
 * tap, and tapping an author opens ShowBookAct.
 */
package com.valdelio.ui;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valdelio.R;
import com.valdelio.adapter.UserAdapter;
import com.valdelio.data.AuthorInfo;
import com.valdelio.net.HttpandJson;
import com.valdelio.util.PreferenceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SameCityAuthorAct extends BaseActivity {

	private LinearLayout ll_loading, footer, footer_loading;
	private TextView footer_more;
	private Handler handler;
	private HttpandJson httpandJson;
	private ListView lv_recommend;
	private Vibrator vibrator;// 震动
	private SensorManager sensorManager;// 感应器
	private UserAdapter authorAdapter;
	/**
	 * Written by SameCityThread off the main thread and read by AuthorHandler on it. Each fetch
	 * replaces the whole list rather than adding to it.
	 */
	private List<AuthorInfo> authorlist;
	private LocationClient mLocationClient;
	private MyLocationListenner myLocationListenner;
	/**
	 * Both stay empty until a network fix arrives. The footer needs both to be non-empty, while a
	 * shake needs only one.
	 */
	private String province = "";// 用户所在省份
	private String city = "";// 用户所在城市
	/**
	 * Cleared when a shake starts a request and set back when the handler gets its result. While
	 * it is false, shakes start nothing.
	 */
	private boolean isfinish = true;// 判断上一次请求是否完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.same_city_author);

		myLocationListenner = new MyLocationListenner();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myLocationListenner); // 注册监听函数
		// Options are applied here, before the client is started further down.
		setLocationOption();

		lv_recommend = (ListView) findViewById(R.id.lv_recommend);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		// Needs lv_recommend to be found first, since the footer is added to that list.
		setFootViews();

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Created on the main thread, so its messages run there and can touch views.
		handler = new AuthorHandler(this);
		httpandJson = HttpandJson.getInstance();
		// Started only after the handler exists, because a location result starts a thread that
		// sends to it.
		mLocationClient.start();

		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing until a location is known. The footer spinner stays up until the
				// handler hides it.
				if (!city.equals("") && !province.equals("")) {
					footer_loading.setVisibility(View.VISIBLE);
					footer_more.setVisibility(View.GONE);
					SameCityThread sct = new SameCityThread();
					sct.start();
				}
			}
		});

		lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SameCityAuthorAct.this,
						ShowBookAct.class);
				// The footer is added as non-selectable, so positions here index the shown adapter.
				intent.putExtra("id", ((AuthorInfo) parent.getItemAtPosition(position)).getAuthorID());// 作家ID
				startActivity(intent);
			}
		});
	}

	/** 注销感应器 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops shake detection while the screen is not in front.
		sensorManager.unregisterListener(sensorEventListener);
	}

	/** 注册感应器 */
	@Override
	protected void onResume() {
		super.onResume();
		if (sensorManager != null) {
			sensorManager.registerListener(
					sensorEventListener,
					sensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		isresume = true;
	}

	/** 注销感应器 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sensorManager.unregisterListener(sensorEventListener);
		mLocationClient.stop();
	}

	private static class AuthorHandler extends Handler {
		private WeakReference<SameCityAuthorAct> mact;

		public AuthorHandler(SameCityAuthorAct mAct) {
			mact = new WeakReference<SameCityAuthorAct>(mAct);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SameCityAuthorAct mAct = mact.get();
			// Every result, empty or not, resets the loading and footer views.
			mAct.ll_loading.setVisibility(View.GONE);
			mAct.footer_more.setVisibility(View.VISIBLE);
			mAct.footer_loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 3:// 推荐作家
				mAct.lv_recommend.setVisibility(View.VISIBLE);
				// A null result counts as a failed fetch: the field becomes an empty list and the
				// adapter that was already set stays in place.
				if (mAct.authorlist == null) {
					mAct.authorlist = new ArrayList<AuthorInfo>();
					Toast.makeText(mAct, "无法加载数据！", Toast.LENGTH_SHORT).show();
				}else{
					// A new adapter per batch swaps out the whole list, which matches the footer
					// text "shake for another batch".
					mAct.authorAdapter = new UserAdapter(mAct,mAct.authorlist);
					mAct.lv_recommend.setAdapter(mAct.authorAdapter);
				}
				mAct.isfinish = true;
				break;
			}
		}
	}

	private class SameCityThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The result is passed through the field, and the message only signals that it is
			// ready.
			authorlist = httpandJson.getSameCityAuthor(province, city);
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	}

	/** 摇一摇事件 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		private long lastUpdateTime = 0;// 记录最后事件的发生时间

		@Override
		public void onSensorChanged(SensorEvent event) {
			long currentUpdateTime = System.currentTimeMillis();
			// Example: with the last accepted event at 10000 ms, one at 11200 is ignored and one
			// at 11500 is checked.
			if (currentUpdateTime - lastUpdateTime >= 1500) {// 距离上次感应事件大于1.5S
				lastUpdateTime = currentUpdateTime;
				float[] values = event.values;
				float x = values[0];
				float y = values[1];
				float z = values[2];
				// The threshold is one of 13, 16, 19 or 22 as stored by SettingAct. Example: at
				// 16, a reading of x = 17 triggers, while 15 on every axis does not.
				int medumValue = PreferenceHelper.getSensitivity(SameCityAuthorAct.this);// 取得灵敏度
				if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
						|| Math.abs(z) > medumValue) {
					if (isfinish
							&& (!province.equals("") || !city.equals(""))) {// 上次请求已经完成且已取得位置
						// Cleared before the thread starts, so further shakes are ignored until
						// the handler sets it back.
						isfinish = false;
						vibrator.vibrate(500);// 震动
						SameCityThread sct = new SameCityThread();
						sct.start();
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private void setFootViews() {
		footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_more, null);
		footer_more = (TextView) footer.findViewById(R.id.more_tv);
		footer_loading = (LinearLayout) footer.findViewById(R.id.loading);
		// The false argument makes the footer non-selectable, so item clicks never reach it and
		// its own click listener handles taps.
		lv_recommend.addFooterView(footer, null, false);
		footer_loading.setVisibility(View.GONE);
		footer_more.setText("摇一摇换一批");
	}

	/** 百度LBS相关 */

	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			// Other result codes start nothing, and locating goes on until a network result.
			if (location.getLocType() == 161) {// 网络定位结果
				province = location.getProvince();
				city = location.getCity();
				// Example: "广东省" becomes "广东" and "北京市" becomes "北京", and below "广州市" becomes
				// "广州".
				if (province.endsWith("省") || province.endsWith("市")) {
					province = province.substring(0, province.length() - 1);
				}
				if (city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
				// Stops after the first network result. Otherwise, with a 500 ms scan span,
				// callbacks and requests would repeat.
				mLocationClient.stop();
				// 开启一个线程发送请求
				SameCityThread sct = new SameCityThread();
				sct.start();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	/**
	 * GPS is off, so fixes come only from the network. The 500 ms scan span repeats requests until
	 * the listener stops the client.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 不开启GPS定位
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setAddrType("all");// 设置地址类型
		option.setScanSpan(500);
		mLocationClient.setLocOption(option);
	}

}
