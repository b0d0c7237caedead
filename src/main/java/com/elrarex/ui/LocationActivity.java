/*
 * Screen that finds the device's position and shows products near it. content() calls location(),
 * which starts a location client with a 5-second scan span and shows a loading dialog. The first
 * fix stores city, province and point, stops the client and calls loadData. loadData requests
 * "MainView/prodnearby" with the coordinates and shows a LoadingFragment in the container while
 * the request runs. A successful status replaces the container with a HomeFragment built from the
 * response. Failure paths replace it with a RefreachFragment whose retry calls location() again.
 */
package com.elrarex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.baseurl.Constant;
import com.elrarex.fragment.HKDialogLoading;
import com.elrarex.fragment.HomeFragment;
import com.elrarex.fragment.RefreachFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.views.LoadingFragment;

import org.json.JSONObject;

public class LocationActivity extends BaseActivity {

	/**
	 * Read from the "resId" intent extra and passed on to HomeFragment.
	 */
	private String resId;
	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	public MyLocationListener mMyLocationListener;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	private HKDialogLoading dialogLoading;

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		return false;
	}

	@Override
	public void setViewByXml() {
		setContentView(R.layout.content_container);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle("附近");
	}

	@Override
	public void findViewByID(Bundle savedInstanceState) {
		resId = getIntent().getStringExtra("resId");
	}
	
	/**
	 * Any menu item, including the home/up button enabled in setViewByXml, finishes the screen;
	 * returning true consumes the event.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	@Override
	public void content() {
		location();
	}

	/**
	 * Each call, including retries from refrechView, builds a new client and listener and shows a
	 * new loading dialog.
	 */
	public void location() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		mGeofenceClient = new GeofenceClient(getApplicationContext());
		InitLocation();
		mLocationClient.start();
		dialogLoading = new HKDialogLoading(this, R.style.HKDialog);
		dialogLoading.show();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The dialog shown by location() is closed on the first fix.
			dialogLoading.dismiss();
			utils.setCity(location.getCity());
			utils.setProvince(location.getProvince());
			utils.setPoint(location.getLatitude() + "," + location.getLongitude());
			// Stopped after the first fix, because the 5-second scan span would otherwise keep
			// delivering fixes and repeat loadData.
			mLocationClient.stop();
			loadData(location.getLatitude(), location.getLongitude());
		}
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		// 5 * 1000 = 5000 ms between periodic fixes while the client runs.
		option.setScanSpan(5 * 1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	private void loadData(double lat, double lon) {
		RequestParams params = new RequestParams();
		params.put("DName", info.imei);
		params.put("u_id", utils.getUserId());
		params.put("token", utils.getToken());
		params.put("index", "0");
		// String concatenation turns the double into text, e.g. 39.9 becomes "39.9".
		params.put("lat", "" + lat);
		params.put("lon", "" + lon);
		params.put("resolution", info.screenSizeHeight + "x" + info.screenSizeWidth);
		AFHttpClient.get("MainView/prodnearby", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// The loading fragment is added, not replaced, and stays until a later replace on
				// the same container removes it. commitAllowingStateLoss lets the commit go
				// through even after the state is saved.
				if (!LocationActivity.this.isFinishing()) {
					FragmentTransaction ft = LocationActivity.this.getSupportFragmentManager()
							.beginTransaction();
					LoadingFragment fragment = LoadingFragment.newInstance();
					ft.add(R.id.container, fragment);
					ft.commitAllowingStateLoss();
				}
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				int code = response.optInt("status");
				new Constant().InvalidCode(code, new Constant.Invalid() {
					@Override
					public void invalid(int code) {
						switch (code) {
						case Constant.FAIL:
							if (!LocationActivity.this.isFinishing()) {
								refrechView();
							}
							break;
						case Constant.SUCCESS:
							if (!LocationActivity.this.isFinishing()) {
								// The fragment gets the response, resId, Constant.LOCATION and the
								// coordinates used for this request.
								HomeFragment fragment = new HomeFragment(response, resId, Constant.LOCATION);
								fragment.setLatAndLon(lat, lon);
								FragmentManager fragmentManager = getSupportFragmentManager();
								fragmentManager.beginTransaction()
										.replace(R.id.container, fragment).commitAllowingStateLoss();
							}
							break;
						// REQUEST_ERROR shows the retry view just like FAIL. Any other code leaves
						// the loading fragment in place.
						case Constant.REQUEST_ERROR:
							if (!LocationActivity.this.isFinishing()) {
								refrechView();
							}
							break;
						default:
							break;
						}

					}
				}, LocationActivity.this);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A network failure swaps in the retry view and shows an error toast, but only
				// while the screen is still open.
				if (!LocationActivity.this.isFinishing()) {
					if (!LocationActivity.this.isFinishing()) {
						refrechView();
						showNotify("网络错误", false);
					}
				}
			}

			@Override
			public void onFinish() {
				if (!LocationActivity.this.isFinishing()) {
					refrechView();
					showNotify("网络错误", false);
				}
			}
		});
	}

	/**
	 * Created once by showNotify and reused for every later message.
	 */
	Toast notify;
	TextView message;

	private void showNotify(final String msg, boolean success) {
		if (notify == null) {
			View toastRoot = LocationActivity.this.getLayoutInflater().inflate(R.layout.app_msg, null);
			notify = new Toast(getApplicationContext());
			notify.setView(toastRoot);
			message = (TextView) toastRoot.findViewById(R.id.message);
		}
		message.setText(msg);
		if (success) {
			message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success, 0, 0, 0);
		} else {
			message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed, 0, 0, 0);
		}
		notify.show();
	}

	/**
	 * The retry callback runs location() again, so the whole sequence of fix, loading dialog and
	 * request starts over.
	 */
	public void refrechView() {
		RefreachFragment ref = new RefreachFragment();
		ref.setOnRefrechListener(new RefreachFragment.OnRefreachListener() {
			@Override
			public void refreach() {
				location();
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.container, ref).commitAllowingStateLoss();
	}

}
