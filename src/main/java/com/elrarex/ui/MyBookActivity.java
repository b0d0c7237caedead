/*
 * Loads the user's bookings from the server into one container, with a loading fragment showing
 * while the request runs. A successful response goes straight to a list fragment. A failed status
 * or failed request falls back to bookings stored locally. When none are stored, a retry fragment
 * is shown, and its refresh repeats the request. Each swap replaces whatever sits in the
 * container.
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
import com.elrarex.db.DBManager;
import com.elrarex.fragment.MyBookFragment;
import com.elrarex.fragment.RefreachFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.views.LoadingFragment;

import org.json.JSONObject;

/**
 * 
 * @Description 我的预约
 */
public class MyBookActivity extends BaseActivity
{
	private DBManager manager;
	private String encode_name,brandname;
	private RequestParams httpParams;
	TextView message;
	Toast notify;

	@Override
	public void onClick(View arg0)
	{
	}

	@Override
	public boolean onMenuItemClick(MenuItem arg0)
	{
		return false;
	}

	@Override
	public void setViewByXml()
	{
		setContentView(R.layout.content_container);
		// Shows the up arrow, which onOptionsItemSelected answers by finishing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Used only for the local fallback in goSubscribeView.
		manager = new DBManager(this);
	}

	@Override
	public void findViewByID(Bundle savedInstanceState)
	{
		setTitle("我的预约");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		finish();
		return true;
	}

	@Override
	public void content()
	{
		// Starts the first load; the retry fragment calls loadData again later.
		loadData();
	}
	
	private void loadData(){
		RequestParams params = httpParams; 
		if(params==null){
			params = new RequestParams();
			params.put("u_id", utils.getUserId());
			params.put("DName", info.imei);
			params.put("token", utils.getToken());
			// Height comes first here, so a 1080-wide, 1920-high screen sends "1920x1080".
			params.put("resolution", info.screenSizeHeight+"x"+info.screenSizeWidth);
		}
		AFHttpClient.get("UserAction/book", params, new JsonHttpResponseHandler(){
			public void onStart() {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				LoadingFragment fragment = LoadingFragment.newInstance();
				// The loading fragment is added, not replaced; each later replace removes it along
				// with anything else in the container.
				ft.add(R.id.container, fragment);
				// commitAllowingStateLoss lets the transaction commit even after the state was
				// saved, since the callback may arrive then.
				ft.commitAllowingStateLoss();
			}
			public void onSuccess(int statusCode, final JSONObject response) {
				super.onSuccess(statusCode, response);
				int code = response.optInt("status");
				new Constant().InvalidCode(code, new Constant.Invalid() {
					
					public void invalid(int code) {
						switch (code) {
						case Constant.SUCCESS:
							if (!isFinishing())
							{
								// The server response is handed to the fragment whole.
								MyBookFragment fragment = new MyBookFragment(response);
								FragmentManager fragmentManager = getSupportFragmentManager();
								fragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
							}
							break;
						case Constant.FAIL:
							if (!isFinishing())
							{
								goSubscribeView();
							}
							break;
						case Constant.REQUEST_ERROR:
							if (!isFinishing())
							{
								goSubscribeView();
							}
							break;
							
						// Any other code leaves the container as it is.
						default:
							break;
						}
					}
				},MyBookActivity.this);
			}
			
			public void onFailure(Throwable error, String content) {
				if(!isFinishing()){
					showNotify("请求失败",false);
					goSubscribeView();
				}
			}
			
			public void onFinish()
			{
				if (!isFinishing())
				{
					showNotify("网络错误",false);
					goSubscribeView();
				}
			}
		});
	}
	
	private void goSubscribeView(){
		// Shows locally stored bookings when at least one exists; otherwise shows a retry
		// fragment.
		if(manager.getBooks(utils.getUserId())!=null&&manager.getBooks(utils.getUserId()).size()>0){
			MyBookFragment fragment = new MyBookFragment(manager.getBooks(utils.getUserId()));
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
		}else{
			RefreachFragment ref = new RefreachFragment();
			ref.setOnRefrechListener(new RefreachFragment.OnRefreachListener()
			{
				@Override
				public void refreach()
				{
					// A retry runs the whole request again, including the loading fragment.
					loadData();
				}
			});
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.container, ref).commitAllowingStateLoss();
		}
	}
	
	private void showNotify(String msg,boolean success)
	{
		if(this!=null){
			// The custom toast is built once and reused, with its text and success or failure icon
			// reset on each call.
			if(notify==null){
				View toastRoot = getLayoutInflater().inflate(R.layout.app_msg, null);
				notify = new Toast(getApplicationContext());
				notify.setView(toastRoot);
				message = (TextView) toastRoot.findViewById(R.id.message);
			}
			message.setText(msg);
			if(success)message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success,0,0,0);
			else message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed,0,0,0);
			notify.show();
		}
	}

}
