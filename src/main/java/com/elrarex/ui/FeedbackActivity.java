/*
 * Collects a feedback message plus an email or phone contact, checks both when the submit button
 * is tapped, and sends them with a GET request to "Feedback" together with the device imei. The
 * click listener reads content, number and msg, which findViewByID assigns right after the
 * listener is attached. The response handler shows a loading dialog in onStart and dismisses it in
 * the later callbacks. showNotify reports each outcome through one reused custom Toast.
 */
package com.elrarex.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.baseurl.Constant;
import com.elrarex.fragment.HKDialogLoading;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.LoginVerification;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity{

	private Button commit;
	private EditText content;
	private EditText number;
	private TextView msg;
	@Override
	public void setViewByXml() {
		setContentView(R.layout.activity_feedback_layout);
		setTitle("问题反馈");
	}

	@Override
	public void findViewByID(Bundle savedInstanceState) {
		commit = (Button) findViewById(R.id.feedback_commit);
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The contact passes if it is a valid email; the phone check runs only when the
				// email check fails, so either form is accepted.
				boolean isuser = LoginVerification.verificationEmail(number.getText().toString());
				if(!isuser){
				 isuser = LoginVerification.verificationPhone(number.getText().toString());
				}
				
				// The contact is checked before the message, so when both are missing only the
				// contact prompt is shown.
				if(!isuser){
					msg.setVisibility(View.VISIBLE);
					msg.setText("请留下联系方式，我们期待与您沟通^_^");
				}else if(content.getText().toString()==null||"".equals(content.getText().toString())){
					msg.setVisibility(View.VISIBLE);
					msg.setText("内容不能为空");
				}else{
					feedback();
				}
			}
		});
		content = (EditText) findViewById(R.id.feedback_content);
		number = (EditText) findViewById(R.id.feedback_number);
		
		msg = (TextView) findViewById(R.id.status_msg);
	}

	@Override
	public void content() {

	}
	
	/**
	 * Every menu item, including the up arrow, simply closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	/**
	 * Sends the device imei as "dname", the contact as "contact" and the message as "msg".
	 */
	protected void feedback() {
		String num=number.getText().toString();
		String cont=content.getText().toString();
		RequestParams params = null;
		boolean flag = false;
		if(flag){
			
		}else{
			params = new RequestParams();
			params.put("dname", info.imei);
			params.put("contact", num);
			params.put("msg",cont);
		}
		
		// The loading dialog is created in onStart and used by the other callbacks, so onStart
		// must run before any of them.
		AFHttpClient.get("Feedback", params, new JsonHttpResponseHandler(){
			private HKDialogLoading dialogLoading;
			private int status;
			@Override
			public void onStart() {
				dialogLoading = new HKDialogLoading(FeedbackActivity.this, R.style.HKDialog);
				dialogLoading.show();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				status = response.optInt("status");
				// The numeric "status" from the response body goes to Constant.InvalidCode with a
				// callback that switches on it.
				new Constant().InvalidCode(status,new Constant.Invalid() {
					
					@Override
					public void invalid(int status) {
						switch (status) {
						case Constant.FAIL:
							if (!isFinishing()) {
								dialogLoading.dismiss();
								showNotify("提交失败",false);
							}
							break;
						case Constant.SUCCESS:
							if (!isFinishing()) {
								dialogLoading.dismiss();
								showNotify("提交成功",true);
								// On success the screen closes after the toast is shown; the Toast
								// is built on the application context rather than this activity.
								finish();
							}
							
							break;
						case Constant.REQUEST_ERROR:
							if (!isFinishing()) {
								dialogLoading.dismiss();
							}
							break;
						default:
							if (!isFinishing()) {
								dialogLoading.dismiss();
							}
							break;
						}
						
					}
				},FeedbackActivity.this);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Each callback checks isFinishing before it touches the dialog or shows a notice.
				if (!isFinishing()) {
					dialogLoading.dismiss();
					showNotify("请求失败",false);
				}
			};
			
			@Override
			public void onFinish() {
				if (!isFinishing()) {
					dialogLoading.dismiss();
					showNotify("网络错误",false);
				}
			}
		});
	}
	/**
	 * notify and message are created on the first call and reused afterwards, so each notice sets
	 * new text and a new icon on the same Toast.
	 */
	Toast notify;
	TextView message;
	private void showNotify(String msg,boolean success){
		if(null == notify){
			View root = getLayoutInflater().inflate(R.layout.app_msg, null);
			notify = new Toast(this.getApplicationContext());
			notify.setView(root);
			message = (TextView) root.findViewById(R.id.message);
		}
		message.setText(msg);
		if(success){
			message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success, 0, 0, 0);
		}else{
			message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed, 0, 0, 0);
		}
		notify.show();
	}

}
