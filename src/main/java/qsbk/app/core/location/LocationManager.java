/*
 * Runs a location client as a lazily created singleton that queues callbacks and answers every
 * queued one with the next result. getLocation builds and starts the client on first use, adds the
 * callback without duplicates, requests a location and arms a 15-second timeout. Either the
 * client's listener or that timeout drains the whole queue, so all waiting callbacks get the same
 * fix or the same failure. stop drops the client, so the next getLocation builds a new one.
 */
package qsbk.app.core.location;

import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;

/**
 * <p>
 * 百度定位API<br/>
 * 使用前先调用instance()方法获取实例,然后调用getLocation()<br/>
 * 不用的时候记得stop()
 * </p>
 */
public class LocationManager implements LocationProvider {
	private LocationClient mLocationClient = null;
	private List<LocationCallback> callbackArrays;
	private static LocationManager _instance;
	private Handler mHandler = new Handler();

	private void init() {
		// Stops any earlier client so that reinit does not leave two clients delivering to
		// notifyCallbacks.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(
				AppHelper.getInstance().getAppContext());

		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);
		option.setProdName(AppHelper.getInstance().getAppContext()
				.getPackageName()); // 设置产品线名称。
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setTimeOut(10); // 设置超时时间。
		mLocationClient.setLocOption(option);
		// Each fix the client reports, whichever request caused it, goes to every callback queued
		// at that moment.
		mLocationClient.registerLocationListener(new com.baidu.location.c() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				notifyCallbacks(location);
			}
		}); // 注册监听函数
		mLocationClient.start();
	}

	private LocationManager() {
		callbackArrays = new ArrayList<LocationCallback>();
	}

	public synchronized static LocationManager instance() {
		if (_instance == null)
			_instance = new LocationManager();
		return _instance;
	}

	private void notifyCallbacks(BDLocation location) {
		synchronized (LocationManager.this) {
			LocationCallback callback;
			int size = callbackArrays.size();
			// Walks backwards while removing so the indices stay valid. Each callback is taken off
			// the queue before it is called, so it fires at most once per registration.
			for (int i = size - 1; i >= 0; i--) {
				callback = callbackArrays.remove(i);
				if (location != null) {
					Logger.d(LocationManager.class.getSimpleName(), "onLocation " + location.getLocType()+", "+location.getLatitude()+", "+location.getLongitude()+", "+location.getDistrict()+", "+location.getCity());
					callback.onLocation(location.getLocType(),
							location.getLatitude(), location.getLongitude(),
							location.getProvince(), location.getDistrict(),
							location.getCity());
				} else {
					Logger.d(LocationManager.class.getSimpleName(), "onLocation failed.");
					callback.onLocation(-1, 0.0, 0.0, null, null, null);
				}
			}
		}
	}

	private Runnable requestLocationTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			notifyCallbacks(null);
		}
	};

	private synchronized int requestLocation() {
		// If no fix drains the queue within 15 seconds, the runnable reports a failure to the
		// callbacks still waiting.
		mHandler.postDelayed(requestLocationTimeoutRunnable, 15 * 1000);
		Logger.d("location started:" + mLocationClient.isStarted());
		return mLocationClient.requestLocation();
	}

	@Override
	public synchronized int getLocation(LocationCallback callback) {
		// Also rebuilds the client after stop, because stop sets it to null.
		if (mLocationClient == null) {
			init();
		}
		if (mHandler != null) {
			// Cancels the pending timeout, so a repeated request restarts the 15-second window
			// instead of adding a second timer.
			mHandler.removeCallbacks(requestLocationTimeoutRunnable);
		}
		if (callback != null && !callbackArrays.contains(callback))
			callbackArrays.add(callback);
		return requestLocation();
	}

	@Override
	public void reinit() {
		init();
	}

	@Override
	public boolean remove(LocationCallback callback) {
		synchronized (LocationManager.this) {
			return callbackArrays.remove(callback);
		}
	}

	@Override
	public synchronized void stop() {
		try {
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The client is set to null in finally, so the next getLocation calls init even if
			// stopping threw.
			mLocationClient  = null;
		}
		
	}
}
