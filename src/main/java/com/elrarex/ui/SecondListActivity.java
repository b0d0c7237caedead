/*
 * Opens a second-level list screen from intent extras and fills it with one JSON request.
 * findViewByID reads resId, title, desc and the islocation flag and builds the relative url.
 * content then calls loadData, which shows a loading fragment in R.id.container while the request
 * runs. On a status the callback accepts, a HomeFragment built from the response replaces whatever
 * is in that container. Failures and the end of the request show a failed-style toast through
 * showNotify, which reuses one Toast.
 */
package com.elrarex.ui;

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
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.views.LoadingFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SecondListActivity extends BaseActivity{

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	@Override
	public void setViewByXml() {
		setContentView(R.layout.activity_secondlist_layout);
		// The up arrow needs no handler of its own: onOptionsItemSelected finishes on any menu
		// item, so the arrow acts as back.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private String resId,title,desc,url;
	private boolean islocation;
	@Override
	public void findViewByID(Bundle savedInstanceState) {
		resId = getIntent().getStringExtra("resId");
		title = getIntent().getStringExtra("title");
		desc = getIntent().getStringExtra("desc");
		islocation = getIntent().getBooleanExtra("islocation", false);
		if(islocation) {
			try {
				// Brand lists URL-encode resId as UTF-8, so a resId of "a b" becomes
				// "MainView/Brands/a+b". Other lists append resId unencoded. UTF-8 is always
				// present on Java platforms, so the catch is not reached in practice.
				url = "MainView/Brands/"+URLEncoder.encode(resId, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else url = "MainView/"+resId;
		setTitle(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
	@Override
	public void content() {
		loadData();
	}
	
	private void loadData() {
		// Every request carries the device id, user id, token and city alongside resId.
		RequestParams params = new RequestParams();
		params.put("resID", resId);
		params.put("DName", info.imei);
		params.put("u_id", utils.getUserId());
		params.put("token", utils.getToken());
		params.put("city", utils.getCity());
		// Resolution is written height first, so a height of 1920 and a width of 1080 give
		// "1920x1080".
		params.put("resolution", info.screenSizeHeight+"x"+info.screenSizeWidth);
		AFHttpClient.get(url, params, new JsonHttpResponseHandler(){
			public void onStart() {
				FragmentManager fragmentManager = getSupportFragmentManager();
				 FragmentTransaction ft = fragmentManager.beginTransaction();  
				  LoadingFragment fragment = LoadingFragment.newInstance();  
				  // The loading fragment is added on top of the container, not swapped in; the
				  // replace in the success path later removes it together with any other fragment
				  // in that container.
				  ft.add(R.id.container, fragment);  
				  ft.commit(); 
			};
			public void onSuccess(int statusCode, JSONObject response) {
				int code = response.optInt("status");
				new Constant().InvalidCode(code, new com.elrarex.baseurl.Constant.Invalid() {
					
					@Override
					public void invalid(int code) {
						FragmentManager fragmentManager;
						switch(code) {
						// Only status 1 builds content. The HomeFragment constructor and its
						// trailing feed type (Constant.HOME or BRAND) are chosen by islocation.
						case Constant.SUCCESS:
							// isFinishing keeps a fragment from being committed after the user has
							// left. commitAllowingStateLoss keeps the commit from throwing when
							// the response arrives after the activity state was saved.
							if(!isFinishing()) {
								if(!islocation) {
									HomeFragment fragment = new HomeFragment(response, true,title,desc,
											resId,Constant.HOME);
									fragmentManager = getSupportFragmentManager();
									fragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
								}else {
									HomeFragment fragment = new HomeFragment(response, resId,
											Constant.BRAND);
									fragmentManager = getSupportFragmentManager();
									fragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
								}
							}
							break;
						}
					}
				}, SecondListActivity.this);
				
			}
			public void	onFailure(Throwable error, String content) {
				// Toasts are skipped once the activity is finishing.
				if(!isFinishing())
				showNotify("网络错误", false);
			};
			public void onFinish() {
				if(!isFinishing())
				showNotify("网络错误", false);
			};
		});
	}
	/**
	 * Cached toast and its text view, created lazily by showNotify; message stays null until the
	 * first call.
	 */
	Toast notify;
	TextView message;
	/**
	 * 显示通知信息
	 * @param msg：提示信息
	 * @param success：正确，错误
	 */
	private void showNotify(String msg,boolean success){
		// Inflating happens only on the first call. Later calls just swap the text and icon, so
		// repeated notices reuse one Toast object.
		if (notify == null) {
			View layout = getLayoutInflater().inflate(R.layout.app_msg,null);
			notify = new Toast(getApplicationContext());
			notify.setView(layout);
			message = (TextView) layout.findViewById(R.id.message);
		}
		message.setText(msg);
		if(success)
			message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success, 0, 0, 0);
		else 
			message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed, 0, 0, 0);
		notify.show();
	}
}
