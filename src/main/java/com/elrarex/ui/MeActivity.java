/*
 * Shows the personal-center screen. It switches between a logged-out panel, with login and
 * register links, and a logged-in panel filled from the local user table and shared preferences.
 * The stored user id "$" means nobody is logged in, and detectionLogin rereads that state at setup
 * and whenever a started login or register screen returns. A phone edit goes through a format
 * check, a server update and then the local DB, after which the field is reloaded from the DB. The
 * update check asks the server for version info and may open a prompt leading to a download link.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.base.BaseApplication;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.UpdateVo;
import com.elrarex.beans.User;
import com.elrarex.db.DBManager;
import com.elrarex.fragment.HKDialogLoading;
import com.elrarex.fragment.PromptFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.LoginVerification;
import com.elrarex.utils.SharedPreferencesUtils;

import org.json.JSONObject;

/**
 * 
 * @Description 个人中心
 */
public class MeActivity extends BaseActivity
{
	/**
	 * Disabled except between a tap on the pencil icon and a tap on the done icon.
	 */
	private EditText phone;
	
    private RelativeLayout code;
	
	private Button logout;
	
	private TextView username,userid,city;
	
	/**
	 * Exactly one of these two panels is visible at a time, chosen by detectionLogin from the
	 * stored user id.
	 */
	private LinearLayout login_befor,login_after;
	
	private RelativeLayout feedback,about,help,updata,photo_layout;

	/**
	 * bt and bt_done swap visibility so that only one of the two icons shows at a time.
	 */
	private ImageView bt;
	
	private ImageView bt_done;

	private TextView me_login,me_register;

	private DBManager manager;

	private SharedPreferencesUtils utils;

	/**
	 * message and notify are built together the first time showNotify runs, then reused.
	 */
	TextView message;
	
	Toast notify;
	
	private boolean type = true;
	
	/**
	 * Cached by detectionLogin; updataPhone reads the user name from it and sends null when no row
	 * was found.
	 */
	private User user;
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_login:
			Intent intent = new Intent(MeActivity.this, LoginActivity.class);
			// Login and register both use request code 100, and onActivityResult refreshes the
			// panels whatever code or result comes back.
			startActivityForResult(intent, 100);
			break;
		case R.id.me_register:
			Intent intent1 = new Intent(MeActivity.this, RegisterActivity.class);
			startActivityForResult(intent1, 100);
			break;
		case R.id.phone_bt:
			phone.setBackgroundResource(R.drawable.me_edit_number_shape);
			phone.setEnabled(true);
			bt.setVisibility(View.GONE);
			bt_done.setVisibility(View.VISIBLE);
			break;
		case R.id.phone_bt_done:
			// The field is locked again before validation, so it is read-only whatever the check
			// decides.
			phone.setBackgroundResource(R.color.white);
			phone.setEnabled(false);
			bt_done.setVisibility(View.GONE);
			bt.setVisibility(View.VISIBLE);
			// A valid number goes to updataPhone; an invalid one shows a notice and puts back the
			// stored phone, or empty text when there is no row or no phone.
			if(LoginVerification.verificationPhone(phone.getText().toString())){//验证电话号码格式是否正确;
				updataPhone(phone.getText().toString());
			}else{
				showNotify("请输入手机号的正确格式",true);
				User user = manager.getUserForDB(utils.getUserId());
				phone.setText(user==null||user.getPhone()==null?"":user.getPhone());
				phone.invalidate();
			}
			break;
		case R.id.me_feedback_layout:
			Intent intent2 = new Intent(MeActivity.this,FeedbackActivity.class);
			startActivity(intent2);
			break;
		case R.id.me_about_layout:
			Intent intent3 = new Intent(MeActivity.this,AboutActivity.class);
			startActivity(intent3);
			break;
		case R.id.me_updata_layout:
			updata();
			break;
		case R.id.me_help_layout:
			WebActivity.invoke(MeActivity.this,Constant.HELP_URL,"帮助");
			break;
		case R.id.me_code_layout:
			Intent intent4 = new Intent(MeActivity.this,NumberActivity.class);
			startActivity(intent4);
			break;
		case R.id.logout:
			// The user row is deleted first; stored login data are cleared only if at least one
			// row was removed, and the panel switches only if clearing succeeds.
			if (!"$".equals(utils.getUserId())) {
				if(manager.deleteUserById(utils.getUserId())>0){
					boolean islogout = utils.clearLoginData();
					if(islogout){
						detectionLogin();
						showNotify("退出成功！",true);
					}else showNotify("退出失败！",false);
				}else{
					showNotify("退出失败！",false);
				}
			} else showNotify("请先登录",true);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Refreshes the panels so a login or registration made on the started screen shows at
		// once.
		detectionLogin();
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// Returns false, so menu item clicks are not consumed here.
		return false;
	}

	@Override
	public void setViewByXml()
	{
		setContentView(R.layout.activity_me_layout);
		// detectionLogin and the click handlers read both of these helpers.
		utils = new SharedPreferencesUtils(this);
		manager = new DBManager(this);
		setTitle("我的");
	}

	@Override
	public void findViewByID(Bundle savedInstanceState)
	{
		phone = (EditText) findViewById(R.id.me_phone);
		bt = (ImageView) findViewById(R.id.phone_bt);
		bt_done = (ImageView) findViewById(R.id.phone_bt_done);
		username = (TextView) findViewById(R.id.username);
		userid = (TextView) findViewById(R.id.me_userid);
		city = (TextView) findViewById(R.id.me_city);
		feedback = (RelativeLayout) findViewById(R.id.me_feedback_layout);
		about = (RelativeLayout) findViewById(R.id.me_about_layout);
		// Each registered view is routed to onClick, which tells them apart by id.
		about.setOnClickListener(this);
		help = (RelativeLayout) findViewById(R.id.me_help_layout);
		help.setOnClickListener(this);
		updata=(RelativeLayout) findViewById(R.id.me_updata_layout);
		updata.setOnClickListener(this);
		login_befor = (LinearLayout) findViewById(R.id.me_login_befor);
		login_after = (LinearLayout) findViewById(R.id.me_login_after);
		me_login = (TextView) findViewById(R.id.me_login);
		me_register = (TextView) findViewById(R.id.me_register);
		logout = (Button) findViewById(R.id.logout);
		feedback.setOnClickListener(this);
		me_login.setOnClickListener(this);
		me_register.setOnClickListener(this);
		logout.setOnClickListener(this);
		bt.setOnClickListener(this);
		bt_done.setOnClickListener(this);
		code = (RelativeLayout) findViewById(R.id.me_code_layout);
		code.setOnClickListener(this);
	}

	@Override
	public void content()
	{
		detectionLogin();
		// Result code 1000 is set up front, so the opening screen receives it whenever this
		// activity finishes.
		setResult(1000);
	}

	private void detectionLogin()
	{
		// "$" is the stored id that marks the logged-out state.
		if("$".equals(utils.getUserId())){
			//未登录
			login_befor.setVisibility(View.VISIBLE);
			login_after.setVisibility(View.GONE);
		}else{
			login_after.setVisibility(View.VISIBLE);
			login_befor.setVisibility(View.GONE);
			// The row is reread on each refresh; if it is missing, phone and name keep their old
			// text while city and id still come from preferences.
			user = manager.getUserForDB(utils.getUserId());
			city.setText(utils.getCity());
			if (user != null ) {
				if (user.getPhone()!=null) {
					phone.setText(user.getPhone());
				}else{
					phone.setText("");
				}
				
				if (user.getU_name()!=null) {
					username.setText(user.getU_name());
				}else{
					username.setText("");
				}
			}
			userid.setText(utils.getUserId());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{ 
		// Any options item, including the home button, closes the screen.
		finish();
		return true;
	}
	
	/**
	 * 修改手机号
	 * @param phone
	 */
	protected void updataPhone(final String phone) {
		RequestParams params = null;
		if(params==null){
			params = new RequestParams();
			params.put("DName", info.imei);
			params.put("UName", user==null?null:user.getU_name());
			params.put("u_id", utils.getUserId());
			params.put("token", utils.getToken());
			// This phone is the new number passed in, which shadows the EditText field; the
			// callbacks reach the field through MeActivity.this.phone.
			params.put("phone", phone);
		}
		AFHttpClient.post("User/phone/update", params,
				new JsonHttpResponseHandler() {
					private HKDialogLoading dialogLoading;
					private int status;

					public void onStart() {
						// The loading dialog opens when the request starts and is dismissed in
						// each outcome branch below.
						dialogLoading = new HKDialogLoading(MeActivity.this,
								R.style.HKDialog);
						dialogLoading.show();
					}

					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// onDestroy nulls manager, also when the screen is only recreated.
						if (manager == null) return;
						// optInt yields 0 when "status" is absent; InvalidCode then hands a code
						// to invalid, which picks the branch.
						status = response.optInt("status");
						new Constant().InvalidCode(status, new Constant.Invalid() {
							public void invalid(int code) {
								switch (code) {
								case Constant.SUCCESS:
									if (!isFinishing()) {
										dialogLoading.dismiss();
										// After the server accepts, the local row is updated too,
										// and the notice depends on whether that changed at least
										// one row.
										if(manager.updataPhone(phone, utils.getUserId())>0){
											showNotify("手机号修改成功",true);
										}else{
											showNotify("手机号修改失败",false);
										}
									}
									break;
								case Constant.FAIL:
									if (!isFinishing()) {
										dialogLoading.dismiss();
										showNotify("修改失败",true);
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
								// Whatever the code, the field is reloaded from the DB: the new
								// number after a successful local update, the old one otherwise.
								if (!isFinishing()) {
									User user = manager.getUserForDB(utils.getUserId());
									MeActivity.this.phone.setText(user==null||user.getPhone()==null?"":user.getPhone());
									MeActivity.this.phone.invalidate();
								}
							}
						}, MeActivity.this);
					}

					public void onFailure(Throwable error, String content) {
						// On a failed request the dialog closes, a network notice shows and the
						// stored number is put back.
						if (manager == null) return;
						if (!isFinishing()) {
							dialogLoading.dismiss();
							showNotify("请求失败，请检查网络", false);
							User user = manager.getUserForDB(utils.getUserId());
							MeActivity.this.phone.setText(user==null||user.getPhone()==null?"":user.getPhone());
							MeActivity.this.phone.invalidate();
						}
					}

					public void onFinish() {
						// Dismisses the dialog, shows a network-error notice and restores the
						// stored number.
						if (manager == null) return;
						if (!isFinishing()) {
							dialogLoading.dismiss();
							showNotify("网络错误", false);
							User user = manager.getUserForDB(utils.getUserId());
							MeActivity.this.phone.setText(user==null||user.getPhone()==null?"":user.getPhone());
							MeActivity.this.phone.invalidate();
						}
					}
				});
	}
	
	/**
	 * 软件更新
	 */
	protected void updata(){
		RequestParams params = null;
		if(params==null){
			params = new RequestParams();
			// Sends device, channel, resolution and app version; a 1080-wide, 1920-high screen
			// gives resolution "1080x1920".
			params.put("DName", info.imei);
			params.put("Channel", BaseApplication.getChannel());
			params.put("resolution", info.screenSizeWidth+"x"+info.screenSizeHeight);
			params.put("version", info.appVersion);
		}
		AFHttpClient.get("UserInit", params , new JsonHttpResponseHandler() {
			private HKDialogLoading dialogLoading;
			private int status;

			public void onStart() {
				dialogLoading = new HKDialogLoading(MeActivity.this, R.style.HKDialog);
				dialogLoading.show();
			}

			public void onSuccess(int statusCode, final JSONObject response) {
				super.onSuccess(statusCode, response);
				status = response.optInt("status");
				new Constant().InvalidCode(status, new Constant.Invalid() {
					public void invalid(int code) {
						switch (code) {
						case Constant.SUCCESS:
							if (!isFinishing()) {
								dialogLoading.dismiss();
								// The whole response is parsed into version info only on SUCCESS.
								update(response);
							}
							break;
						case Constant.FAIL:
							if (!isFinishing()) {
								dialogLoading.dismiss();
								showNotify("检查失败", true);
							}
							break;
						case Constant.REQUEST_ERROR:
							if (!isFinishing())
							{
								dialogLoading.dismiss();
							}
							break;
						default:
							if (!isFinishing())
							{
								dialogLoading.dismiss();
							}
							break;
						}
					}
					
					void update(JSONObject response){
						Gson gson = new Gson();
						// Gson maps the response's fields onto UpdateVo.
						final UpdateVo vo = gson.fromJson(
								response.toString(), UpdateVo.class);
						//判断是否有新版本
						
						if (vo.getHasNewVersion() == 1) {
							// 弹框
							final PromptFragment pf = new PromptFragment(
									getSupportFragmentManager());
							// forceUpdate 0 gives two buttons, "later" and "update now"; any other
							// value sets only a confirm button. These values go on
							// PromptFragment's class-level builder before show is called.
							if(vo.getForceUpdate()==0){
								PromptFragment.builder.isOnlyConfirm = false;
								PromptFragment.builder.canceltext = "稍后再说";
								PromptFragment.builder.confirmtext = "立即更新";
							}else{
								PromptFragment.builder.isOnlyConfirm = true;
								PromptFragment.builder.confirmtext = "立即更新";
							}
							PromptFragment.builder.title = "更新提示";
							// A null or empty description falls back to a default message.
							if(vo.getDesc()!=null&&!"".equals(vo.getDesc())){
								PromptFragment.builder.content = vo.getDesc();
							}else{
								PromptFragment.builder.content = "您有新版本需要更新";
							}
							// The prompt is wired and shown only when a download URL is present;
							// with no URL nothing appears and no notice is given.
							if(vo.getDownloadUrl()!=null&&!"".equals(vo.getDownloadUrl())){
								pf.setOnDialogItemClike(new PromptFragment.OnDialogItemClikListener() {

									@Override
									public void DialogItemClik(
											boolean isConfirm) {
										// 进入更新页面
										if (isConfirm) {
											// Confirm opens the URL with ACTION_VIEW, handing it
											// to whatever app handles links; either choice then
											// dismisses the prompt.
											Uri uri = Uri.parse(vo.getDownloadUrl());
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													uri);
											startActivity(intent);

										}

										pf.dismiss();
									}
								});
								
								// Shows the prompt only when it is not already resumed.
								if (!pf.isResumed()) {
									pf.show(getSupportFragmentManager(), "dialog");
								}
							}
						} else {
							// 提示：已是最新版本
							showNotify("您已是最新版本", true);
						}
					
					}
				}, MeActivity.this);
			}

			public void onFailure(Throwable error, String content) {
				// Closes the dialog and reports the failed request while the activity is still
				// alive.
				if(!isFinishing()){
					dialogLoading.dismiss();
					showNotify("请求失败", false);
				}
			}
			
			public void onFinish()
			{
				if (!isFinishing())
				{
					dialogLoading.dismiss();
					showNotify("网络错误",false);
				}
			}
		});
	}

	private void showNotify(String msg,boolean success)
	{
		// One custom Toast is built lazily and reused, so each call replaces the text and icon of
		// the same toast.
		if(notify==null){
			View toastRoot = getLayoutInflater().inflate(R.layout.app_msg, null);
			// The application context is used so the toast is not tied to this activity's window.
			notify = new Toast(getApplicationContext());
			notify.setView(toastRoot);
			message = (TextView) toastRoot.findViewById(R.id.message);
		}
		message.setText(msg);
		if(success)message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success,0,0,0);
		else message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed,0,0,0);
		notify.show();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
		// The database is closed and the helpers are nulled here. The network callbacks test
		// isFinishing() before using them, the phone update's callbacks manager first.
		manager.closeDB();
		// From here on manager is null, which the phone-update callbacks check for.
		manager=null;
		utils=null;
	}
	
}
