/*
 * Splash screen that gets one location fix, sends device and user details to the server, then
 * moves on to the next screen. onCreate sets up and starts the location client. Each fix stores
 * city, province and point in preferences and calls Login, which sends the "UserInit" request. The
 * response handler saves the session id and, when the server reports a new version, keeps the
 * response text. It then opens IndicatorActivity or MainActivity depending on the first-into flag,
 * stops the location client and finishes. onDestroy nulls utils and info, and the callbacks check
 * utils before touching preferences.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.elrarex.R;
import com.elrarex.base.BaseApplication;
import com.elrarex.baseurl.Constant;
import com.elrarex.fragment.PromptFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.NetHelper;
import com.elrarex.utils.SharedPreferencesUtils;

import org.json.JSONObject;

public class LaunchActivity extends FragmentActivity {

	public LocationClient mLocationClient;
	public DeviceInfo info;
	private SharedPreferencesUtils utils;
	public GeofenceClient mGeofenceClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Location mode and coordinate type that InitLocation copies into the client options.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	private PromptFragment prom;

	/**
	 * Holds the whole login response as text only when hasNewVersion is 1; otherwise it stays null
	 * and no "update" extra is added.
	 */
	String updatestr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launch_layout);

		info = DeviceInfo.instance(this);
		utils = new SharedPreferencesUtils(this);

		// The listener is registered and InitLocation runs before start(), so the first fix goes
		// to MyLocationListener with these options in force.
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		mGeofenceClient = new GeofenceClient(getApplicationContext());
		InitLocation();
		mLocationClient.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads utils and info, so it must not run after onDestroy has nulled them; MyLocationListener
	 * only calls it while utils is non-null. The push SDK is initialised again on every call.
	 */
	protected void Login() {
		PushManager.getInstance().initialize(getApplicationContext());
		RequestParams params = null;
		if (params == null) {
			params = new RequestParams();
			params.put("DName", info.imei);
			params.put("u_id", utils.getUserId());
			params.put("token", utils.getToken());
			params.put("phone", info.phone);
			params.put("Channel", BaseApplication.getChannel());
			params.put("network", NetHelper.getNetType(this));
			params.put("TO", info.Operator);
			params.put("IMEI", info.imei);
			params.put("phoneModel", info.phoneType);
			params.put("brand", info.manufacturer);
			params.put("OS", info.SDKVersion);
			params.put("province", utils.getProvince());
			params.put("city", utils.getCity());
			params.put("IP", info.Ip);
			// Height comes first, so a 1920-tall, 1080-wide screen is sent as "1920x1080".
			params.put("resolution", info.screenSizeHeight + "x" + info.screenSizeWidth);
			params.put("version", info.appVersion);
		}
		AFHttpClient.get("UserInit", params,
				new JsonHttpResponseHandler() {

					private int serverStatus;

					@Override
					public void onStart() {


					}

					@Override
					public void onSuccess(int statusCode, final JSONObject response) {
						super.onSuccess(statusCode, response);
						// onDestroy sets utils to null; an answer after destruction is dropped.
						if (LaunchActivity.this.utils == null) return;
						// optInt gives 0 when "status" is missing.
						serverStatus = response.optInt("status");
						// The status goes to Constant.InvalidCode with a callback, and the code
						// passed back to invalid() selects the branch below.
						new Constant().InvalidCode(serverStatus,
								new Constant.Invalid() {
									@Override
									public void invalid(int code) {
										switch (code) {
										case Constant.FAIL:
											if (!LaunchActivity.this.isFinishing() && !LaunchActivity.this.isFinishing())
												showNotify("登录失败", false);
											break;
										case Constant.SUCCESS:
											if (!LaunchActivity.this.isFinishing() && !LaunchActivity.this.isFinishing()) {

												// optInt returns 0 when the key is absent, so only
												// an explicit 1 stores updatestr.
												int hasNewVersion = response.optInt("hasNewVersion");
												String session = response.optString("sessionID");
												if (LaunchActivity.this.utils != null) {
													LaunchActivity.this.utils.setSessionid(session);
												}

												if (hasNewVersion == 1) {
													updatestr = response.toString();

												}

											}
											break;

										default:
											break;
										}

										// Navigation runs after the switch for every code,
										// including FAIL and default, so the splash moves on even
										// when login did not succeed.
										boolean isfirstinto = false;
										if (LaunchActivity.this.utils != null)
											isfirstinto = LaunchActivity.this.utils.getFirstInto();

										// A set first-into flag opens the guide screen; otherwise
										// the main screen opens.
										if (isfirstinto) {
											Intent intent = new Intent(LaunchActivity.this, IndicatorActivity.class);
											if (updatestr != null) {
												intent.putExtra("update", updatestr);
											}
											startActivity(intent);

										} else {
											Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
											if (updatestr != null) {
												intent.putExtra("update", updatestr);
											}
											startActivity(intent);

										}
										// Stopping the client ends further fixes, and with them
										// further Login calls, before the activity finishes.
										mLocationClient.stop();
										LaunchActivity.this.utils.setCloseapp(false);
										finish();

									}
								}, LaunchActivity.this);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						
						// The failure path picks the same next screen but never adds the "update"
						// extra. The toast is shown after finish() and is built on the application
						// context.
						if (LaunchActivity.this.utils != null) {
							boolean isfirstinto = LaunchActivity.this.utils.getFirstInto();

							if (isfirstinto) {
								Intent intent = new Intent(
										LaunchActivity.this,
										IndicatorActivity.class);
								startActivity(intent);

							} else {
								Intent intent = new Intent(
										LaunchActivity.this,
										MainActivity.class);
								startActivity(intent);

							}
							mLocationClient.stop(); 
							finish();
							showNotify("请求失败，请检查网络", false);
						}

					}

					@Override
					public void onFinish() {
						// Picks the next screen with the same first-into rule, stops the client,
						// finishes and shows an error toast whenever utils is still set.
						if (LaunchActivity.this.utils != null) {
							boolean isfirstinto = LaunchActivity.this.utils.getFirstInto();

							if (isfirstinto) {
								Intent intent = new Intent(
										LaunchActivity.this,
										IndicatorActivity.class);
								startActivity(intent);

							} else {
								Intent intent = new Intent(
										LaunchActivity.this,
										MainActivity.class);
								startActivity(intent);

							}
							mLocationClient.stop();
							finish();
							showNotify("网络错误", false);
						}

					}
				});

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Each fix writes city, province and a "lat,lon" point to preferences, then logs in. Nothing
	 * happens after onDestroy, when utils is null.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (utils != null) {
				utils.setCity(location.getCity());
				utils.setProvince(location.getProvince());
				// Stored as latitude, a comma, then longitude, e.g. "39.9,116.4".
				utils.setPoint(location.getLatitude() + "," + location.getLongitude());
				// Without a province the stored city is cleared to an empty string; both branches
				// then call Login.
				if (location.getProvince() == null) {
					utils.setCity("");
					Login();
				} else {
					Login();
				}
			}

		}
	}

	/**
	 * The timeout is 10 * 1000 = 10000 ms. Asking for the address is what fills getCity and
	 * getProvince in the listener.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		option.setTimeOut(10 * 1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * Created once by showNotify and reused, so repeated messages update the same toast view.
	 */
	Toast notify;
	TextView message;

	/**
	 * Inflates the app_msg layout on first use. Each call then sets the text and picks the success
	 * or failed icon from the flag.
	 */
	private void showNotify(final String msg, boolean success) {
		if (notify == null) {
			View toastRoot = LaunchActivity.this.getLayoutInflater().inflate(
					R.layout.app_msg, null);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Late HTTP or location callbacks test utils for null, so clearing it here makes them do
		// nothing.
		utils = null;
		info = null;

	}


}
