/*
 * Shows SVIP details by placing an SVIPFragment, built from the "content" intent extra, into
 * R.id.container. When a result comes back from another activity and the stored user id is not
 * "$", a fresh fragment with the same content replaces the old one. Otherwise the current fragment
 * stays.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.fragment.SVIPFragment;

public class SvipActivity extends BaseActivity{

	@Override
	public void setViewByXml() {
		setContentView(R.layout.svip_container);
		setTitle("SVIP详情");
	}
	private String content;
	private SVIPFragment fragment;
	@Override
	public void findViewByID(Bundle savedInstanceState) {
		content = getIntent().getStringExtra("content");
		FragmentManager fragmentManager = getSupportFragmentManager();
		 FragmentTransaction ft = fragmentManager.beginTransaction();  
		  // commitAllowingStateLoss lets this commit go through even if the activity state has
		  // already been saved.
		  fragment = new SVIPFragment(content);  
		  ft.replace(R.id.container, fragment);  
		  ft.commitAllowingStateLoss(); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(!"$".equals(utils.getUserId())) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			 FragmentTransaction ft = fragmentManager.beginTransaction();  
			  fragment = new SVIPFragment(content);  
			  ft.replace(R.id.container, fragment);  
			  ft.commitAllowingStateLoss(); 
		}
	}

	@Override
	public void content() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the up arrow, closes the screen.
		finish();
		return true;
	}

}
