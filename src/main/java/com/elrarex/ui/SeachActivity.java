/*
 * Shows the content of one category. Its id and title come from the launching Intent's "resId" and
 * "name" extras. content() calls loadData, which sends a GET to "MainView/category/"+resId with
 * device, user, city and screen resolution parameters. While the request runs, a LoadingFragment
 * sits in R.id.container. A success replaces it with a HomeFragment built from the response; a
 * failure replaces it with a RefreachFragment whose refresh callback calls loadData again.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.baseurl.Constant;
import com.elrarex.fragment.HomeFragment;
import com.elrarex.fragment.RefreachFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.views.LoadingFragment;

import org.json.JSONObject;

public class SeachActivity extends BaseActivity {

	/**
	 * Used both in the request path and as the category id passed to HomeFragment.
	 */
	private String resId;

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	@Override
	public void setViewByXml() {
		setContentView(R.layout.content_container);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void findViewByID(Bundle savedInstanceState) {
		Intent intent  = getIntent();
		// A missing extra leaves resId null, and the string concatenation in loadData then appends
		// the text "null" to the path.
		resId = intent.getStringExtra("resId");
		String name = intent.getStringExtra("name");
		setTitle(name);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including home, closes the screen.
		finish();
		return true;
	}

	@Override
	public void content() {
		loadData();

	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("DName",info.imei);
		params.put("u_id", utils.getUserId());
		params.put("token", utils.getToken());
		params.put("city", utils.getCity());
		// Sent as height then width, so a 1080-wide, 1920-high screen gives "1920x1080".
		params.put("resolution", info.screenSizeHeight+"x"+info.screenSizeWidth);
		AFHttpClient.get("MainView/category/"+resId, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();	
				LoadingFragment fragment = LoadingFragment.newInstance();//加载提示框	
				// The loading fragment is added, not swapped in. The later replace calls remove
				// every fragment in the container, including this one.
				ft.add(R.id.container,fragment);
				ft.commit();
			}

			@Override
			public void onSuccess(int statusCode, final JSONObject response) {
				int code = response.optInt("status");
				// InvalidCode maps the raw status to FAIL, SUCCESS or REQUEST_ERROR, and the
				// switch below acts on that category.
				new Constant().InvalidCode(code,new Constant.Invalid() {
					@Override
					public void invalid(int code) {
						switch (code) {
						case Constant.FAIL:
							if (!isFinishing()) {
								refrechView();
							}
							break;
						case Constant.SUCCESS:
							if (!isFinishing()) {
								HomeFragment fragment = new HomeFragment(response,resId,Constant.CATEGORY);
								FragmentManager fragmentManager = getSupportFragmentManager();
								// commitAllowingStateLoss keeps a response that arrives after the
								// state is saved from throwing.
								fragmentManager.beginTransaction().replace(R.id.container,fragment)
								.commitAllowingStateLoss();
							}
							break;
						case Constant.REQUEST_ERROR:
							if (!isFinishing()) {
								refrechView();
							}
						default:
							break;
						}
					}
				}, SeachActivity.this);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (!isFinishing()) {
					refrechView();
					showNotify("网络错误",false);
				}
			}

			@Override
			public void onFinish() {
				if (!isFinishing()) {
					refrechView();
					showNotify("网络错误",false);
				}
			}
		});
	}
	
	TextView message;
	Toast notify;
	/**
	 * 消息提示
	 */
	private void showNotify(String msg,boolean success) {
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
	/**
	 * 加载失败刷新
	 */
	public void refrechView(){
		// Each failure builds a new retry fragment. Tapping refresh calls loadData, which first
		// adds a new LoadingFragment and then ends in another replace.
		RefreachFragment ref = new RefreachFragment();
		ref.setOnRefrechListener(new RefreachFragment.OnRefreachListener() {
			@Override
			public void refreach() {
				loadData();
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.container,ref)
		.commitAllowingStateLoss();
	}
}
