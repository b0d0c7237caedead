/*
 * Runs the login screen: a button click checks that the account is an email or phone number and
 * that the password has a valid format. It then sends a GET to the login path with info.imei, the
 * account and a timestamp-bound password. A success status turns the response JSON into a User,
 * stores its id and token in shared preferences and its row in the local database, and finishes
 * with result 100. Bad input shakes the field at fault and writes the reason into the status text.
 * Server error codes become status messages too, and a registration result of 100 is passed on the
 * same way.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.User;
import com.elrarex.db.DBManager;
import com.elrarex.fragment.HKDialogLoading;
import com.elrarex.fragment.PromptFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.LoginVerification;
import com.elrarex.utils.PasswordUtility;
import com.elrarex.utils.SharedPreferencesUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * 登录账户
	 */
	private EditText name;
	/**
	 * 登录密码
	 */
	private EditText pwd;
	/**
	 * 登录按钮
	 */
	private Button login;
	/**
	 * 注册
	 */
	private TextView register;
	/**
	 * Made visible whenever a validation or server message is written into it.
	 */
	private TextView status;
	/**
	 * Relative login path assigned in setViewByXml and handed unchanged to AFHttpClient.get.
	 */
	private String url;

	private TextView forgot_pwd;

	/**
	 * Kept as a field so the response callback can write the typed account into the User it
	 * builds.
	 */
	String username;
	private SharedPreferencesUtils utils;
	/**
	 * Created only on a successful login response and closed in onDestroy.
	 */
	private DBManager manager;

	@Override
	public void findViewByID(Bundle savedInstanceState) {
		name = (EditText) findViewById(R.id.login_name_et);
		pwd = (EditText) findViewById(R.id.et);
		login = (Button) findViewById(R.id.login_bt);
		login.setOnClickListener(this);
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);
		status = (TextView) findViewById(R.id.status_msg);
		forgot_pwd = (TextView) findViewById(R.id.forgot_pwd);
		forgot_pwd.setOnClickListener(this);

	}

	@Override
	public void content() {

	}

	Toast notify;
	TextView message;

	/**
	 * Builds the custom toast once, on the first call, and reuses it afterwards, so only the text
	 * and the success or failure icon change between calls.
	 */
	private void showNotify(String msg, boolean success) {
		if (notify == null) {
			View layout = getLayoutInflater().inflate(R.layout.app_msg, null);
			notify = new Toast(getApplicationContext());
			notify.setView(layout);
			message = (TextView) layout.findViewById(R.id.message);
		}
		message.setText(msg);
		if (success) {
			message.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_success, 0, 0, 0);
		} else {
			message.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_failed, 0, 0, 0);
		}
		notify.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt:
			// The account passes if either the email or the phone check accepts it, and the
			// password is checked only after that, so one click gives at most one prompt.
			username = name.getText().toString();
			String pwd = this.pwd.getText().toString();
			boolean isuser = LoginVerification.verificationEmail(username);
			if (!isuser) {
				isuser = LoginVerification.verificationPhone(username);
			}
			if (!isuser) {
				status.setVisibility(View.VISIBLE);
				promptUser("邮箱或手机格式不正确", name);
			} else {
				boolean ispwd = LoginVerification.verificationPassword(pwd);
				if (!ispwd) {
					status.setVisibility(View.VISIBLE);
					promptUser("密码格式不对，请输入6-12位密码", this.pwd);
				} else {
					loginServer(username, pwd);
				}
			}
			break;
		case R.id.forgot_pwd:
			// Dialog with a single confirm button that closes itself when confirmed.
			final PromptFragment prom = new PromptFragment(
					LoginActivity.this.getSupportFragmentManager());
			prom.builder.title = "忘记密码";
			prom.builder.content = "请致电美衣点点客服申诉密码，或者在“反馈意见”中提交信息，我们会第一时间帮您解决！";
			prom.builder.isOnlyConfirm = true;
			prom.builder.confirmtext = "我知道了";
			prom.setOnDialogItemClike(new PromptFragment.OnDialogItemClikListener() {

				@Override
				public void DialogItemClik(boolean isConfirm) {
					if (isConfirm)
						prom.dismiss();
				}
			});
			prom.show(LoginActivity.this.getSupportFragmentManager(), "");
			break;
		case R.id.register:
			Intent intent = new Intent(this, RegisterActivity.class);
			// The request code is not examined in onActivityResult, which acts only on the result
			// code.
			startActivityForResult(intent, 100);
			break;
		}
	}

	private void promptUser(String prompt, EditText editText) {
		startAnim(editText, prompt);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a registration (result 100) logs in; backing out of it stays on this screen.
		if (resultCode != 100) return;
		// Reports 100 to this screen's caller exactly as a direct login does.
		setResult(100);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any options item, including the up arrow, simply closes the screen.
		finish();
		return true;
	}

	private void loginServer(String username, String password) {
		String timestamp = null;
		RequestParams params = null;
		if (params == null) {
			// The same timestamp is sent in plain text and is also mixed, through EncodePwd, into
			// the StringMD5 of the password, so the pwd value changes with every millisecond of
			// the clock.
			timestamp = System.currentTimeMillis() + "";
			params = new RequestParams();
			params.put("DName", info.imei);
			params.put("UName", username);
			params.put("pwd",
					PasswordUtility.EncodePwd(
							PasswordUtility.StringMD5(password), timestamp));
			params.put("third_token", "");
			params.put("type", "0");
			params.put("timestamp", timestamp);
		}
		AFHttpClient.get(url, params, new JsonHttpResponseHandler() {

			/**
			 * 等待对话框
			 */
			private HKDialogLoading dialogLoading;

			int serverStatus;

			@Override
			public void onStart() {
				// Created here so that onFailure and onFinish always have a dialog to dismiss.
				dialogLoading = new HKDialogLoading(LoginActivity.this,
						R.style.HKDialog);
				dialogLoading.show();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// optInt yields 0 when "status" is missing, and the callback below gets a code
				// compared with SUCCESS, FAIL or REQUEST_ERROR.
				serverStatus = response.optInt("status");
				new Constant().InvalidCode(serverStatus, new Constant.Invalid() {

					@Override
					public void invalid(int code) {
						switch (code) {
						case Constant.SUCCESS:
							// Skips all view work when the activity is already finishing.
							if (!isFinishing()) {
								dialogLoading.dismiss();
								Gson gson = new Gson();
								User user = gson.fromJson(response.toString(),
										User.class);
								// The typed account always overwrites the name, and a phone login
								// also fills an empty or missing phone field.
								user.setU_name(username);
								if (LoginVerification
										.verificationPhone(username)) {
									if (user.getPhone() == null
											|| "".equals(user.getPhone()))
										user.setPhone(username);
								}
								utils = new SharedPreferencesUtils(
										LoginActivity.this);
								utils.setUserId(user.getU_id());
								utils.setToken(user.getToken());
								manager = new DBManager(LoginActivity.this);
								long rowId = manager.addUser(user);
								// A negative row id is taken as a failed insert, so the screen
								// stays open and shows an error instead of finishing.
								if (rowId >= 0) {
									setResult(100);
									finish();
								} else {
									status.setVisibility(View.VISIBLE);
									status.setText("系统异常，请稍后重试~");
								}
							}
							break;
						case Constant.FAIL:
							if (!isFinishing()) {

								dialogLoading.dismiss();
								status.setVisibility(View.VISIBLE);
								status.setText("系统异常，就稍后重试一下~");
							}
							break;
						case Constant.REQUEST_ERROR:
							if (!isFinishing()) {
								// Narrows the message by the raw server status; any other value
								// leaves the status text as it was but still dismisses the dialog.
								switch (serverStatus) {
								case Constant.INVALID_ACCOUNT:
								case Constant.MISSING_USERNAME:
									status.setVisibility(View.VISIBLE);
									status.setText("没有此用户名!");
									break;
								case Constant.WRONG_PWD:
								case Constant.MISSING_PWD:
									status.setVisibility(View.VISIBLE);
									status.setText("密码错误!");
									break;
								}
								dialogLoading.dismiss();
							}
							break;
						}
					}
				}, LoginActivity.this);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dialogLoading.dismiss();
				showNotify("请求失败", false);
			}

			@Override
			public void onFinish() {
				dialogLoading.dismiss();
				showNotify("网络错误", false);
			}

		});
	}

	/**
	 * Shifts the view horizontally by sin(t·π·waves)·range pixels. With the defaults 3 and 20,
	 * t=1/6 gives +20, t=0.5 gives −20 and t=1 gives sin(3π)=0, so the field ends where it
	 * started.
	 */
	class CustomerAnimation extends Animation {
		private int mWaveTimes = 3;
		private int mWaveRange = 20;

		public CustomerAnimation() {

		}

		public CustomerAnimation(int waveTimes, int waveRange) {
			mWaveTimes = waveTimes;
			mWaveRange = waveRange;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			t.getMatrix()
					.setTranslate(
							(int) (Math.sin(interpolatedTime * Math.PI
									* mWaveTimes) * mWaveRange), 0);
		}
	}

	public interface OnShakeListener {

		public void onShake();

	}

	/**
	 * 添加动画
	 */
	public void startAnim(EditText editText, String prompt) {
		// 500 ms played once more in reverse, so the shake lasts about one second.
		Animation shakeAnim = new CustomerAnimation();
		shakeAnim.setDuration(500);
		shakeAnim.setRepeatCount(1);
		shakeAnim.setRepeatMode(Animation.REVERSE);
		editText.startAnimation(shakeAnim);
		this.status.setVisibility(View.VISIBLE);
		this.status.setText(prompt);

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	@Override
	public void setViewByXml() {
		setContentView(R.layout.activity_login_layout);
		url = "User/login?";
		setTitle("登录");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Still null if no login succeeded, hence the check.
		if (manager != null)
			manager.closeDB();
		manager = null;
		utils = null;
	}
}
