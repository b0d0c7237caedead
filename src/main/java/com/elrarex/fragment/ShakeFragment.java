/*
 * Runs a shake-to-win game. An accelerometer shake hides the last message and any open prompt,
 * stops detection, plays the shake sound and wiggles the image. When the animation ends, a coupon
 * request is posted, and result() turns the reply into a prize dialog or a no-win message before
 * restarting detection. The shake callback uses the sound pool, prompt and vibrator set up in
 * onCreate. Detection is stopped in onStop and on each shake, and restarted in onStart, by
 * result() or by the share screen.
 */
package com.elrarex.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarex.R;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.ShakeCouponItem;
import com.elrarex.debug.BuildConfig;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class ShakeFragment extends BaseFragment implements
		ShakePromptFragment.ShowShareDialogListener {

	private SoundPool sndPool;
	/**
	 * Sound ids keyed 0 for shake, 1 for win and 2 for no-win, filled on a worker thread by
	 * loadSound; a key is absent until its load has run.
	 */
	private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	/** 摇一摇开启震动 **/
	Vibrator mVibrator;
	private ImageView shake_image;
	/**
	 * Made in onCreate, before any shake, because the shake callback checks its visibility without
	 * a null check; result() makes it again if it is null.
	 */
	private ShakePromptFragment shareDialog;
	public ShakeListener mShakeListener = null;
	private LinearLayout msg_layout;
	private TextView msg_text;
	private DeviceInfo info;
	
	private SharedPreferencesUtils utils;
	private RequestParams httpParams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_shake_layout, container,
					false);
		}

		shake_image = (ImageView) v.findViewById(R.id.shake_iv);// 摇动的图片
		msg_layout = (LinearLayout) v.findViewById(R.id.msg_layotu);
		msg_text = (TextView) v.findViewById(R.id.msg_text);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// One ShakeListener is kept across stop and start. Its constructor registers with the
		// sensor the first time; a later start registers it again, as onStop unregistered it.
		if (mShakeListener == null) {
			mShakeListener = new ShakeListener(getActivity());
		} else {
			mShakeListener.start();
		}

		// The callback is set again on each start; the listener keeps only the latest one.
		mShakeListener.setOnShakeListener(new OnShakeListener() {
			public void onShake() {

				if (msg_layout.isShown()) {
					msg_layout.setVisibility(View.GONE);
				}

				if (shareDialog.isVisible()) {
					shareDialog.dismissAllowingStateLoss();
				}

				startAnim();
				// Stopping here makes further shakes do nothing while the animation and request
				// run; result() starts detection again.
				mShakeListener.stop();
				// Plays the shake sound at full volume on both channels, priority 0, no loop, at
				// 1.2 times normal speed.
				sndPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1.2f);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies the IMEI sent with each coupon request.
		info = DeviceInfo.instance(getActivity());

		utils = new SharedPreferencesUtils(getActivity());
		mVibrator = (Vibrator) getActivity().getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
		shareDialog = ShakePromptFragment.newInstance(getActivity()
				.getSupportFragmentManager(), this);

		loadSound();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("............");
		// 关闭传感器
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	private void loadDataForServer() {

		// Uses httpParams when it is set; otherwise the request is built from the stored user id,
		// the device IMEI and the token.
		RequestParams params = httpParams;
		if (params == null) {
			params = new RequestParams();
			params.put("u_id", utils.getUserId());
			params.put("DName", info.imei);
			params.put("token", utils.getToken());
		}
		AFHttpClient.post("CouponActivity", params,
				new JsonHttpResponseHandler() {

					// Created in onStart only while the fragment has an activity; the later
					// callbacks dismiss it under the same kind of attached check.
					HKDialogLoading dialog;

					@Override
					public void onStart() {
						if (getActivity() != null) {
							dialog = new HKDialogLoading(getActivity(),
									R.style.HKDialog);
							dialog.show();
						}
					}

					@Override
					public void onSuccess(int statusCode, final JSONObject response) {
						super.onSuccess(statusCode, response);
						// Replies can arrive after the fragment has left its activity, so UI work
						// happens only while it is attached and not being removed.
						if (!isDetached() && !isRemoving()
								&& getActivity() != null) {
							dialog.dismiss();
							int code = response.optInt("status");
							// Status 1 parses the whole response into a ShakeCouponItem. Statuses
							// 0 and 9 pass null, for which result() only restarts the sensor.
							new Constant().InvalidCode(code,
									new Constant.Invalid() {

										@Override
										public void invalid(int code) {
											switch (code) {
											case Constant.FAIL: {
												if (!isDetached()
														&& !isRemoving()
														&& getActivity() != null) {
													result("", null);
												}

											}
												break;

											// The whole response body is parsed as the item; the
											// item's own status field, not this reply status, then
											// decides win or loss in result().
											case Constant.SUCCESS: {
												Gson gson = new Gson();
												ShakeCouponItem obj = gson
														.fromJson(response.toString(),
																ShakeCouponItem.class);
												result("", obj);
											}
												break;
											case Constant.REQUEST_ERROR: {
												if (!isDetached()
														&& !isRemoving()
														&& getActivity() != null) {
													result("", null);
												}
											}
												break;
											default:
												break;
											}

										}
									}, getActivity());

						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// On a failed request the loading dialog is closed and result() gets null,
						// which only restarts detection.
						if (!isDetached() && !isRemoving()
								&& getActivity() != null) {
							dialog.dismiss();
							result("", null);
						}
					}

					// Calls result() with null, which only restarts the sensor, after
					// dismissing the loading dialog.
					@Override
					public void onFinish() {
						if (!isDetached() && !isRemoving()
								&& getActivity() != null) {
							dialog.dismiss();
							result("", null);
						}
					}
				});

	}

	/**
	 * A null item only restarts shake detection. Item status 100 is a win: it plays sound 1 and
	 * shows the prize dialog. Any other status plays sound 2 and shows the message. All paths then
	 * restart shake detection.
	 */
	private void result(String result, final ShakeCouponItem scItem) {
		if (scItem != null) {
			if (scItem.getStatus() == 100) {
				sndPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1);

				// The win sound has already played. Returning here also skips the vibrator cancel
				// and sensor restart at the end of this method.
				if (getActivity() == null) {
					return;
				}
				if (shareDialog == null) {
					shareDialog = ShakePromptFragment.newInstance(
							getActivity().getSupportFragmentManager(), this);
				}

				// false shows both buttons: confirm is labelled for sharing and cancel for
				// acknowledging, and desc holds the redemption note.
				shareDialog.builder.setIsConfirm(false);
				shareDialog.builder.setDialogTitle("恭喜您");
				shareDialog.builder.setDialogContent(scItem.getPrize());
				shareDialog.builder.setConfimtext("分享");
				shareDialog.builder.setCanceltext("确认");
				shareDialog.builder.desc = "请联系工作人员直接兑换";
				shareDialog
						.setOnDialogItemClike(new ShakePromptFragment.OnDialogItemClikListener() {

							@Override
							public void DialogItemClik(boolean isConfirm) {
								// Cancel only closes the prompt. Confirm stops detection, which
								// result() had restarted, closes the prompt and opens the share
								// screen. That screen gets the listener so it can restart
								// detection itself.
								if (!isConfirm) {
									BuildConfig.debug("确定");
									shareDialog.dismissAllowingStateLoss();
								} else {
									mShakeListener.stop();
									shareDialog.dismissAllowingStateLoss();
									if (getActivity() != null) {
										ShakeShareFragment fragment = new ShakeShareFragment(
												mShakeListener, scItem);
										FragmentManager fm = getActivity()
												.getSupportFragmentManager();
										FragmentTransaction ft = fm
												.beginTransaction();
										ft.setCustomAnimations(
												R.anim.order_detail_ext_out,
												R.anim.order_detial_ext_in);
										// Added to the container view under the back-stack name
										// "dialog", so the share screen's popBackStack removes it
										// again.
										ft.addToBackStack("dialog")
												.add(R.id.container, fragment)
												.commitAllowingStateLoss();
									}
								}
							}
						});
				shareDialog.show(getActivity().getSupportFragmentManager(),
						"dialog");

			} else {
				sndPool.play(soundPoolMap.get(2), 1, 1, 0, 0, 1);
				msg_layout.setVisibility(View.VISIBLE);
			}
		}

		// Stops any running vibration, then registers the sensor listener again so the next shake
		// is detected.
		mVibrator.cancel();
		mShakeListener.start();
	}

	private void loadSound() {
		// The pool plays at most two streams at once, on the system audio stream.
		sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		new Thread() {
			public void run() {
				try {
					// getActivity is read on the worker thread, so the fragment must still be
					// attached while the three files load.
					soundPoolMap.put(0, sndPool.load(getActivity().getAssets()
							.openFd("sound/shake.mp3"), 1));
					soundPoolMap
							.put(1, sndPool.load(getActivity().getAssets()
									.openFd("sound/shake_on.mp3"), 1));
					soundPoolMap.put(2, sndPool.load(getActivity().getAssets()
							.openFd("sound/shake_not.mp3"), 1));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * One pass lasts 1000 ms and is replayed once in reverse, so the image wiggles for about two
	 * seconds before onAnimationEnd posts the coupon request.
	 */
	public void startAnim() { // 开始摇动
		CustomerAnimation translate = new CustomerAnimation();
		translate.setDuration(1000);
		translate.setRepeatCount(1);
		translate.setRepeatMode(Animation.REVERSE);
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				loadDataForServer();
			}
		});
		shake_image.startAnimation(translate);
	}

	/**
	 * With this pattern the device waits 500 ms, vibrates 200 ms, pauses 500 ms and vibrates 200
	 * ms once; result() cancels any vibration still running.
	 */
	public void startVibrato() { // 定义震动
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个｛｝里面是节奏数组，
																	// 第二个参数是重复起始下标，-1为不重复，非-1则从pattern的指定下标开始重复
	}

	public void linshi(View v) {
		startAnim();
	}

	/**
	 * Shifts the view sideways by sin(t·π·waves)·range pixels for interpolated time t from 0 to 1.
	 * With the defaults 5 and 30, t = 0.1 gives angle π/2 and offset 30, t = 0.2 gives 0, and t =
	 * 1 ends at 0 after five half-waves.
	 */
	class CustomerAnimation extends Animation {
		private int mWaveTimes = 5;
		private int mWaveRange = 30;

		public CustomerAnimation() {
		}

		public CustomerAnimation(int waveTimes, int waveRange) {
			mWaveTimes = waveTimes;
			mWaveRange = waveRange;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final double angle = interpolatedTime * Math.PI * mWaveTimes;
			int offset = (int) (Math.sin(angle) * mWaveRange);
			// setTranslate replaces the matrix, so each frame sets an absolute offset from the
			// view's place instead of adding to the previous one.
			t.getMatrix().setTranslate(offset, 0);
		}
	}

	public interface OnShakeListener {
		public void onShake();
	}

	/**
	 * Samples are used at most every 70 ms, and a shake is reported when the change since the last
	 * used sample, scaled by the elapsed time, reaches 2000. Each start looks up the sensor
	 * manager and accelerometer again and registers this listener.
	 */
	public class ShakeListener implements SensorEventListener {
		// 速度阈值,当摇晃速度达到这值后产生作用
		private static final int SPEED_SHRESHOLD = 2000;
		// 两次检测的时间间隔
		private static final int UPTATE_INTERVAL_TIME = 70;
		// 传感器管理器
		private SensorManager sensorManager;
		// 传感器
		private Sensor sensor;
		// 上下文
		private Context mContext;
		// 手机上一个位置时重力感应坐标
		private float lastX;
		private float lastY;
		private float lastZ;
		// 上次检测时间
		private long lastUpdateTime;

		// 构造器
		public ShakeListener(Context c) {
			// 获得监听对象
			mContext = c;
			start();
		}

		// 开始
		public void start() {
			// 获得传感器管理器
			sensorManager = (SensorManager) mContext
					.getSystemService(Context.SENSOR_SERVICE);
			// With no sensor service or no accelerometer, start registers nothing and no shake is
			// reported.
			if (sensorManager != null) {
				// 获得加速度传感器，不支持时为null
				sensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			// 注册
			if (sensor != null) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}

		// 停止检测
		public void stop() {
			// Relies on sensorManager having been set by start, which the constructor calls.
			sensorManager.unregisterListener(this);
		}

		// 设置重力感应监听器
		public void setOnShakeListener(OnShakeListener listener) {
			onShakeListener = listener;
		}

		// 摇晃回调
		private OnShakeListener onShakeListener;

		// 重力感应器感应获得变化数据
		public void onSensorChanged(SensorEvent event) {

			// 现在检测时间
			long currentUpdateTime = System.currentTimeMillis();
			// 两次检测的时间间隔
			long timeInterval = currentUpdateTime - lastUpdateTime;
			// 判断是否达到了检测时间间隔
			if (timeInterval < UPTATE_INTERVAL_TIME)
				return;
			// 现在的时间变成last时间
			lastUpdateTime = currentUpdateTime;
			// 获得x,y,z坐标
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// 获得x,y,z的变化值
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			// 将现在的坐标变成last坐标
			lastX = x;
			lastY = y;
			lastZ = z;
			// Speed is the length of the change vector divided by the elapsed milliseconds, times
			// 10000. A change of (3, 4, 0) over 100 ms gives 5 / 100 * 10000 = 500, below the
			// threshold. At the 70 ms minimum the change must be at least 14 long to reach 2000.
			// On the first sample the interval since time 0 is huge, so it never fires.
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
					+ deltaZ * deltaZ)
					/ timeInterval * 10000;
			// 达到速度阀值，发出提示
			if (speed >= SPEED_SHRESHOLD) {
				// The callback set in onStart stops detection itself, so later samples do nothing
				// until detection is started again.
				onShakeListener.onShake();
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The toast and its message view are built on first use and then reused; each call only
	 * changes the text and the icon.
	 */
	Toast notify;
	TextView message;

	private void showNotify(String msg, boolean success) {
		if (getActivity() != null) {
			if (notify == null) {
				View toastRoot = getActivity().getLayoutInflater().inflate(
						R.layout.app_msg, null);
				notify = new Toast(getActivity().getApplicationContext());
				notify.setView(toastRoot);
				message = (TextView) toastRoot.findViewById(R.id.message);
			}

			message.setText(msg);

			// The success flag only picks the icon shown left of the text.
			if (success) {

				message.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_success, 0, 0, 0);
			} else {
				message.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_failed, 0, 0, 0);
			}

			notify.show();
		}
	}

	/**
	 * The prompt calls this each time its view is destroyed; nothing happens here.
	 */
	@Override
	public void showDialog() {
	}

}
