// Stand-in for the Baidu location SDK (a device service not available here): it reports a network
// fix (type 161) in the province and city that the system properties baidu.location.province and
// baidu.location.city name (default 广东省 广州市), every scan span until stopped. The system property
// baidu.location.firsttype, when set, gives the first report's type instead (e.g. 63, no network).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;
	private int reports = 0;

	private Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			// Builds a made-up fix from system properties instead of asking Baidu's location
			// service, so no real position is ever read.
			BDLocation location = new BDLocation(reports++ == 0 ? Integer.getInteger("baidu.location.firsttype", 161) : 161, System.getProperty("baidu.location.province", "广东省"),
					System.getProperty("baidu.location.city", "广州市"));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
				listener.onReceiveLocation(location);
			if (started && option.getScanSpan() > 0)
				handler.postDelayed(this, option.getScanSpan());
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
