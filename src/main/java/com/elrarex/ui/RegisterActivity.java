/*
 * Registers an account from a phone number or email plus a password. A click on the register
 * button checks the username as an email or a phone number, then the password format, then that
 * both password entries match. Any failure shakes the offending field and writes the prompt to
 * status_msg. registerUser posts the username and the MD5 of the password to "User/register?".
 * Constant.InvalidCode then maps the response status to a category. On success the returned token
 * and u_id are saved to preferences, a User is stored through DBManager, and the activity finishes
 * with result 100.
 */
package com.elrarex.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.User;
import com.elrarex.db.DBManager;
import com.elrarex.fragment.HKDialogLoading;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.LoginVerification;
import com.elrarex.utils.PasswordUtility;
import com.elrarex.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	
	public interface OnShakeListener{
		
		void onShake();
	}

	private EditText name;
	private EditText pwd;
	private EditText pwdAgain;	
	private TextView status_msg;
	private Button register;
	/**
	 * Set in setViewByXml and used as the endpoint by registerUser.
	 */
	private String url;
	
	private Button login;

	/**
	 * findViewByID registers this activity only on the register button, whose id is login_bt.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt:
			String username = name.getText().toString();
			String password = pwd.getText().toString();
			String passwordAgain = pwdAgain.getText().toString();
			// Email is tried first and phone only if that fails. The checks run in order and
			// report only the first problem: a bad username with a bad password shows only the
			// username message.
			boolean isuser = LoginVerification.verificationEmail(username);
			if (!isuser) { // 匹配手机格式
				isuser = LoginVerification.verificationPhone(username);
			}
			// 匹配密码格式
			if (isuser) {
				boolean ispwd = LoginVerification.verificationPassword(password);

				if (ispwd) {
					if (password.equals(passwordAgain)) { // 两次密码是否一致
						
						registerUser(username, password);

					} else {
						promptUser("两次密码不匹配", pwdAgain);
					}
				} else {
					promptUser("密码格式不对，请输入6-12位密码", pwd);
				}
			} else {// 当不满足邮箱或者手机格式
				promptUser("手机或邮箱格式不正确", name);
			}
			break;
		}
	}

	private void promptUser(String prompt, EditText editText) {
		startAnim(editText, prompt);
	}

	private void registerUser( String username, String password) {
		RequestParams params = null;
		if (params == null) {
			params = new RequestParams();
			params.put("DName", info.imei);
			params.put("UName", username);
			params.put("third_token", "");
			// The contact field follows the same checks. A username that only matches the phone
			// pattern is sent as cellphone, an email as email.
			if (LoginVerification.verificationPhone(username)) {// 手机号
				params.put("cellphone", username);
			}
			if (LoginVerification.verificationEmail(username)) {// 邮箱
				params.put("email", username);
			}
			// The raw password is not put in the request; only PasswordUtility.StringMD5 of it is.
			params.put("pwd", PasswordUtility.StringMD5(password));
			params.put("type", "0");
		}
		AFHttpClient.post(url, params,
				new JsonHttpResponseHandler() {
			
					private HKDialogLoading dialogLoading;

					private SharedPreferencesUtils util;

					@Override
					public void onStart() {
						dialogLoading = new HKDialogLoading(
								RegisterActivity.this, R.style.HKDialog);
						dialogLoading.show();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						System.out.println(response.toString());
						util = new SharedPreferencesUtils(RegisterActivity.this);
						try {
							final int status  = response.getInt("status");
							// InvalidCode receives the raw status and calls invalid with a
							// category code. The original status stays available through the
							// captured final variable for finer checks.
							new Constant().InvalidCode(status,new Constant.Invalid() {
								
								@Override
								public void invalid(int code) {
									switch (code) {
									case Constant.FAIL:
										// Each branch checks isFinishing so the dialog and views
										// of a closing activity are not touched.
										if (!isFinishing()) {
											dialogLoading.dismiss();
											status_msg.setVisibility(View.VISIBLE);
											status_msg.setText("服务器错误！");
										}
										break;
									case Constant.SUCCESS://注册成功
										
										if (!isFinishing()) {
											dialogLoading.dismiss();
											// "$" is kept when the response lacks the field and is
											// stored as is.
											String token = "$";
											try {
												token = response.getString("token");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											String u_id = "$";
											try {
												u_id = response.getString("u_id");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											
											// Preferences are written first, then the user record
											// is added and the database is closed before the
											// activity finishes.
											util.setUserId(u_id);
											util.setToken(token);
											User user = new User().getDefutUser(username,token,u_id);
											if (LoginVerification.verificationPhone(username)) {
												user.setPhone(username);
											}
											DBManager  manager = new DBManager(RegisterActivity.this);
											manager.addUser(user);
											manager.closeDB();
											// Result code 100 tells the caller that registration
											// succeeded.
											setResult(100);
											finish();
										}
										break;
									case Constant.REQUEST_ERROR:
										
										if (!isFinishing()) {
											dialogLoading.dismiss();
											// Only USER_NAME_EXISTS gets a message; other statuses
											// in this category just close the loading dialog.
											if (status==Constant.USER_NAME_EXISTS) {// 用户名已经存在
												status_msg.setVisibility(View.VISIBLE);
												status_msg.setText("用户名已经存在！");
											}
											
										}
										break;
									default:
										break;
									}
								}
							}, RegisterActivity.this);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (!isFinishing()) {
							dialogLoading.dismiss();
							showNotify("请求失败",false);
						}
					}

					@Override
					public void onFinish() {
						if (!isFinishing()) {
							dialogLoading.dismiss();
							showNotify("网络错误",false);
						}
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the up button, closes the screen.
		finish();
		return true;
	}

	/**
	 * A horizontal shake: x = (int)(sin(t·π·waves)·range). With the defaults of 3 and 20, t = 1/6
	 * gives sin(π/2)·20 = 20 px, t = 1/3 gives 0, and t = 1/2 gives -20 px. The int cast truncates
	 * toward zero.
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
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			t.getMatrix().setTranslate(
					(int) (Math.sin(interpolatedTime * Math.PI * mWaveTimes) * mWaveRange), 0);
		}
	}

	public void startAnim(EditText editText, String prompt) {
		CustomerAnimation anim = new CustomerAnimation();
		// Plays 500 ms forward, then repeats once in reverse, so the shake lasts about 1000 ms and
		// ends at its start.
		anim.setDuration(500);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		editText.startAnimation(anim);
		// The prompt appears in status_msg while the field shakes.
		status_msg.setVisibility(View.VISIBLE);
		status_msg.setText(prompt);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	@Override
	public void setViewByXml() {
		setContentView(R.layout.activity_register_layout);
		// The endpoint is set here so registerUser has it before any click.
		url = "User/register?";
		setTitle("注册");

	}

	@Override
	public void findViewByID(Bundle savedInstanceState) {

		name = (EditText) findViewById(R.id.login_name_et);// 手机或邮箱
		pwd = (EditText) findViewById(R.id.et);// 密码
		pwdAgain = (EditText) findViewById(R.id.et2);// 再次密码
		
		
		register = (Button) findViewById(R.id.login_bt);// 注册

		status_msg = (TextView) findViewById(R.id.status_msg);// 状态显示

		register.setOnClickListener(this);
	}

	@Override
	public void content() {
		
		
	}
	
	
	TextView message;
	Toast notify;
	/**
	 * 消息提示
	 */
	private void showNotify(String msg,boolean success) {
		// This is the same single reusable Toast as in the other screens; the flag only chooses
		// the icon.
		if (notify == null) {
			View toastRoot = getLayoutInflater().inflate(R.layout.app_msg, null);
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
}
