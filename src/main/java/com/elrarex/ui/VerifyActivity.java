/*
 * Binds a phone number to the current user in two steps. The first button validates the phone
 * field and sends it by GET to url. The second validates the code and POSTs it, with the phone and
 * username, to the same url. On status 100 the phone is written to the local database and
 * MeActivity opens. The third button goes to MeActivity without binding, and invalid input shakes
 * the field and shows a red hint instead of sending a request.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.db.DBManager;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.LoginVerification;
import com.elrarex.utils.SharedPreferencesUtils;

public class VerifyActivity extends BaseActivity {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verify_number_bt:
			// The phone is kept in a field because VerfyNumber sends this value, not the field's
			// current text. It holds the text from the last get-code tap, even an empty one, and
			// stays null if that button was never tapped.
			phonenumber = phone_dt.getText().toString();
			if("".equals(phonenumber)) {
				promptUser("不能为空", phone_dt);
				break;
			}
			boolean isphone = LoginVerification.verificationPhone(phonenumber);
			// Only a phone passing LoginVerification.verificationPhone triggers a request.
			if(isphone) getVerfyNumberForServer(phonenumber);
			else promptUser("号码格式不对", phone_dt);
			break;
		case R.id.verify_go_bt:
			String number = number_dt.getText().toString();
			if("".equals(number)) {
				promptUser("不能为空", number_dt);
				break;
			}
			boolean isnumber = LoginVerification.verificationNumber(number);
			if(isnumber) VerfyNumber(number);
			else promptUser("验证码格式不对", number_dt);
			break;
		case R.id.jump_go:
			Intent intent = new Intent(VerifyActivity.this,MeActivity.class);
			// Skipping opens MeActivity but leaves this screen on the back stack.
			startActivity(intent);
			break;
		}
	}
	private String phonenumber;
	private void promptUser(String prompt, EditText editText) {
		startAnim(editText, prompt);
	}

	private void getVerfyNumberForServer(String phone) {
		RequestParams params = null;
		if (params == null) {
			params = new RequestParams();
			params.put("DName", "wewrwer32424wr");
			params.put("UName", username);
			params.put("phone", phone);
		}
		AFHttpClient.get(url, params, new JsonHttpResponseHandler() {
			public void onStart() {
			}

			public void onSuccess(int statusCode, org.json.JSONObject response) {
				super.onSuccess(statusCode, response);

				// The reply is only printed; no status is checked and nothing on screen changes.
				System.out.println(response.toString());
			}

			public void onFailure(Throwable error, String content) {

			};

			public void onFinish() {

			};
		});
	}

	private void VerfyNumber(String number) {
		RequestParams params = null;
		if (params == null) {
			params = new RequestParams();
			params.put("DName", "wewrwer32424wr");
			params.put("UName", username);
			params.put("phone", phonenumber);
			params.put("captcha", number);
		}
		AFHttpClient.post(url, params, new JsonHttpResponseHandler() {
			public void onStart() {

			}

			public void onSuccess(int statusCode, org.json.JSONObject response) {
				super.onSuccess(statusCode, response);

				System.out.println(response.toString());
				int status = response.optInt("status");
				// Only status 100 counts as verified. The phone is saved against the current user
				// id, and navigation happens only if the update returns a non-negative row count. An
				// answer after onDestroy, which nulls dbManager, is dropped.
				if (status == 100 && dbManager != null) {
					long updatedRows = dbManager.updataPhone(phonenumber,utils.getUserId());
					if(updatedRows>=0) {
						Intent intent = new Intent(VerifyActivity.this,MeActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}

			public void onFailure(Throwable error, String content) {

			};

			public void onFinish() {

			};
		});
	}

	/**
	 * 动画效果具
	 */
	class CustomerAnimation extends Animation {

		/**
		 * The defaults give three half-waves of 20 pixels each.
		 */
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
			// The x offset is sin(t·π·mWaveTimes)·mWaveRange, cut to an int. With the defaults, t
			// = 1/6 gives sin(π/2)·20 = 20, t = 1/2 gives -20, and t = 1 gives sin(3π)·20 ≈ 0. The
			// field therefore swings right, left, right and ends where it started.
			t.getMatrix().setTranslate(
					(int) (Math.sin(interpolatedTime * Math.PI * mWaveTimes)*mWaveRange), 0);
		}
	}

	/**
	 * 初始化Editext的动画
	 * 
	 * @param editText
	 */
	public void startAnim(EditText editText, String prompt) {
		CustomerAnimation anim = new CustomerAnimation();
		// One 500 ms run plus one reversed repeat, so the shake plays forward and then backward
		// for 1000 ms in all.
		anim.setDuration(500);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		editText.startAnimation(anim);
		// The prompt goes into the hint, drawn in red, which shows only while the field is empty.
		editText.setHint(prompt);
		editText.setHintTextColor(Color.RED);
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}
	private String url;
	private SharedPreferencesUtils utils;
	private DBManager dbManager;
	/**
	 * The username of this instance. It is loaded in setViewByXml and cleared in onDestroy.
	 */
	private String username;
	@Override
	public void setViewByXml() {
		setContentView(R.layout.activity_verify_layout);
		url = "User/bind?";
		dbManager = new DBManager(this);
		utils = new SharedPreferencesUtils(this);
		// username is looked up once in the local database for the stored user id and is sent with
		// both requests.
		username = dbManager.getUserName(utils.getUserId());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is closed before the references are cleared.
		dbManager.closeDB();
		dbManager = null;
		utils = null;
		username = null;
	}

	private EditText phone_dt,number_dt;
	private Button get_number_bt,verify_go,jump;
	@Override
	public void findViewByID(Bundle savedInstanceState) {
		phone_dt = (EditText) findViewById(R.id.verify_phone_dt);
		number_dt = (EditText) findViewById(R.id.verify_number_dt);
		get_number_bt = (Button) findViewById(R.id.get_verify_number_bt);
		get_number_bt.setOnClickListener(this);
		jump = (Button)findViewById(R.id.jump_go);
		jump.setOnClickListener(this);
		verify_go = (Button) findViewById(R.id.verify_go_bt);
		verify_go.setOnClickListener(this);
	}

	@Override
	public void content() {
	}

	public interface OnShakeListener {
		void onShake();
	}

}
