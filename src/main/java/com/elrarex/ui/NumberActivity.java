/*
 * Lets the user submit a numeric invite code and shows the server's verdict. A click on the commit
 * button rejects empty or non-numeric input, and otherwise calls loadData, which posts the code to
 * "activity/offline/local" with the stored user id, token, device imei and channel. The response
 * status decides between a plain toast and a PromptFragment whose text and confirm action come
 * from the response. A status of 100 with activitytype 1 sends the user to ShakeActivity on
 * confirm. showNotify builds one custom-layout Toast and reuses it for every message.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.base.BaseApplication;
import com.elrarex.baseurl.Constant;
import com.elrarex.fragment.HKDialogLoading;
import com.elrarex.fragment.PromptFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.LoginVerification;
import com.elrarex.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberActivity extends BaseActivity{
	/**
	 * 邀请码
	 */
	private EditText number;
	
	/**
	 * 提交邀请码
	 */
	private Button commit;
	
	/**
	 * Created in content(); supplies the user id and token that loadData sends.
	 */
	private SharedPreferencesUtils sp;
	
	private RequestParams httpParams;
	

	/**
	 * Singleton obtained in content(); its imei is sent as the DName parameter.
	 */
	private DeviceInfo info ;

	
	/**
	 * Both stay null until the first showNotify call, which builds them once; later calls only
	 * change the text and icon on the same Toast.
	 */
	TextView message;
	Toast notify;
	
	@Override
	public void setViewByXml() {
		// This layout provides the number and commit_number views that findViewByID looks up.
		setContentView(R.layout.numberactivity_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public void findViewByID(Bundle savedInstanceState) {
		number = (EditText) findViewById(R.id.number);
		commit = (Button) findViewById(R.id.commit_number);
	}

	@Override
	public void content() {
		// loadData reads info and sp, and it can only run from the listener set below, so both are
		// assigned before any request is made.
		info = DeviceInfo.instance(this);
		sp = new SharedPreferencesUtils(this);
		
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input stops here with a toast. Any other input must pass
				// verificationNumber before it is sent.
				String code = number.getText().toString();
				if (code==null||"".equals(code)) {
					showNotify("邀请码不能为空",true);
					return;
				}
				if (LoginVerification.verificationNumber(code)) {
					loadData(code);
				}else{
					showNotify("邀请码只能是数字！",true);
				}
			}
		});

	}

	private void loadData(String code) {
		String url = "activity/offline/local";
		RequestParams params = httpParams;
		if (params==null) {
			params = new RequestParams();
			// The code is sent with the user's id and token from preferences, a fixed platform
			// value "0" and the app channel.
			params.put("u_id",sp.getUserId());
			params.put("DName", info.imei);
			params.put("token",sp.getToken());
			params.put("code", code);
			params.put("platform","0");
			params.put("channelid",BaseApplication.getChannel());
			System.out.println(info.imei);
		}
		AFHttpClient.post(url, params, new JsonHttpResponseHandler() {				
			// Assigned only in onStart, so onSuccess, onFailure and onFinish all rely on onStart
			// having run first.
			private HKDialogLoading dialogLoading;			
			@Override
			public void onStart() {
				dialogLoading = new HKDialogLoading(NumberActivity.this,
						R.style.HKDialog);
				dialogLoading.show();
			}
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				System.out.println("首页内容：  "+response.toString());
				final  PromptFragment prom = new PromptFragment(getSupportFragmentManager());
				// The builder is a static field reached through the class, so these settings are
				// written to shared state rather than to this prompt alone.
				PromptFragment.Builder builder = PromptFragment.builder;
				builder.title="验证提示";
				builder.isOnlyConfirm=true;
				builder.confirmtext="我知道了";
				// optInt yields 0 instead of throwing when status is missing or not numeric.
				int status = response.optInt("status");
				String activityInfo = null;
				int activitytype = -1;
				String msg = null;
				// Whatever branch runs, including default, the prompt is shown after the switch;
				// only branches that assign builder.content change its text.
				switch (status) {
				case 100:
					showNotify("邀请成功",true);
					try {
						// getString runs first, so a response without activityinfo throws here and
						// activitytype is never read: it stays -1 and the dismiss listener is
						// used.
						activityInfo = response.getString("activityinfo");
						activitytype = response.getInt("activitytype");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (activityInfo!=null) builder.content=activityInfo;
					// For activitytype 1, confirming opens ShakeActivity. For any other type,
					// confirming only dismisses the prompt.
					if (activitytype==1) {
						prom.setOnDialogItemClike(new PromptFragment.OnDialogItemClikListener() {
							@Override
							public void DialogItemClik(boolean isConfirm) {
								if (isConfirm) {
									Intent intent = new Intent(NumberActivity.this,ShakeActivity.class);
									startActivity(intent);
								}
							}
						});
						// Leaves the switch so the dismiss listener below does not replace the
						// ShakeActivity listener.
						break;
					}
					prom.setOnDialogItemClike(new PromptFragment.OnDialogItemClikListener() {
						@Override
						public void DialogItemClik(boolean isConfirm) {
							if (isConfirm) {
								prom.dismiss();
							}
						}
					});
					break;
				case 322:
					showNotify("参数丢失",true);
					break;
				// The denied and already-claimed cases both show the server's msg as the prompt
				// text when it is present.
				case Constant.REQUEST_DENIED:
					try {
						msg = response.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (msg!=null) builder.content=msg;
					prom.setOnDialogItemClike(new PromptFragment.OnDialogItemClikListener() {
						@Override
						public void DialogItemClik(boolean isConfirm) {
							if (isConfirm) {
								prom.dismiss();
							}
						}
					});
					break;
				case 327://已经领取过
					showNotify("已经领取过了",true);
					try {
						msg = response.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (msg!=null) builder.content=msg;
					prom.setOnDialogItemClike(new PromptFragment.OnDialogItemClikListener() {
						@Override
						public void DialogItemClik(boolean isConfirm) {
							if (isConfirm) {
								prom.dismiss();
							}
						}
					});
					break;
				case 402:
					showNotify("错误请求",true);
					break;
				case Constant.INVALID_ACCOUNT:
					showNotify("邀请验证账号失败功",true);
					break;
				default:
					break;
				}
				// The prompt is shown before the loading dialog is dismissed.
				prom.show(getSupportFragmentManager(), "");
				dialogLoading.dismiss();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				dialogLoading.dismiss();
				showNotify("请求失败",false);
			}

			@Override
			public void onFinish() {
				dialogLoading.dismiss();
				showNotify("网络错误",false);
			}
		});
	}
	
	/**
	 * 消息提示
	 */
	private void showNotify(String msg,boolean success) {
		if (notify == null) {
			// The view is inflated with no parent because it is handed to the Toast as its
			// content, not added to a layout.
			View toastRoot = getLayoutInflater().inflate(R.layout.app_msg, null);
			notify = new Toast(getApplicationContext());
			notify.setView(toastRoot);
			message = (TextView) toastRoot.findViewById(R.id.message);
		}
		message.setText(msg);
		// The flag only chooses the left icon: icon_success when true, icon_failed when false.
		if (success) { 
			message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success, 0, 0, 0); 
		} else {  
			message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed, 0, 0, 0); 
		}
		notify.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back. The method returns true for every item, so the event is always consumed.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
}
