/*
 * Hosts the shake screen behind a login check. findViewByID either shows a ShakeFragment or, when
 * the stored user id is "$", opens LoginActivity for a result and leaves the container empty.
 * onActivityResult then finishes or builds the fragment, depending on the id after login. content
 * sets result 2000 for the caller.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.fragment.ShakeFragment;

public class ShakeActivity extends BaseActivity {

	@Override
	public void setViewByXml() {
		setContentView(R.layout.shake_container);
		setTitle("摇一摇");
	}

	private ShakeFragment fragment;
	@Override
	public void findViewByID(Bundle savedInstanceState) {
		if(checkIsLogin())return;
		FragmentManager fragmentManager = getSupportFragmentManager();
		 FragmentTransaction ft = fragmentManager.beginTransaction();  
		  fragment = new ShakeFragment();  
		  ft.replace(R.id.container, fragment);  
		  ft.commit(); 
	}

	private boolean checkIsLogin() {
		boolean flag = false;
		// A user id equal to "$" sends the user to log in with request code 100. Returning true
		// stops findViewByID from adding the fragment.
		if("$".equals(utils.getUserId())) {
			flag = true;
			Intent in = new Intent(ShakeActivity.this,LoginActivity.class);
			startActivityForResult(in, 100);
		}
		return flag;
	}
	@Override
	public void content() {
		setResult(2000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result is handled the same way, whatever its request code, by re-reading
		// the login state. commitAllowingStateLoss allows the commit even though this callback can
		// run before the activity has resumed.
		if("$".equals(utils.getUserId())) {
			finish();
		}else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			 FragmentTransaction ft = fragmentManager.beginTransaction();  
			  fragment = new ShakeFragment();  
			  ft.replace(R.id.container, fragment);  
			  ft.commitAllowingStateLoss(); 
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // On the back key the fragment's shake listener is started again, if both exist, before
		  // the default back handling runs.
		  if(keyCode == KeyEvent.KEYCODE_BACK)
		  	if(fragment != null)
			if(fragment.mShakeListener != null)
			fragment.mShakeListener.start();
		return super.onKeyDown(keyCode, event);
		}
}
