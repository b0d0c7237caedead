/*
 * Subclasses fill three hooks instead of overriding onCreate. info and utils exist before the
 * first hook runs, so every hook can use them. The activity stays on the ExitApplication list from
 * onCreate until onDestroy. The empty click handlers let a subclass override only the ones it
 * needs.
 */
package com.elrarex.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;

import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.SharedPreferencesUtils;

/**
 * Base of the app's screens. onCreate sets info and utils, registers the activity with
 * ExitApplication, then calls setViewByXml(), findViewByID(savedInstanceState) and content();
 * onDestroy removes it from ExitApplication again.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
		MenuItem.OnMenuItemClickListener {

	protected DeviceInfo info;
	protected SharedPreferencesUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info = DeviceInfo.instance(this);
		utils = new SharedPreferencesUtils(this);
		ExitApplication.getInstance(getApplicationContext()).addActivity(this);
		// The hooks run in this fixed order, once per onCreate, so each can rely on the work of
		// the ones before it.
		setViewByXml();
		findViewByID(savedInstanceState);
		content();
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so the activity leaves the list as it is destroyed.
		ExitApplication.getInstance(getApplicationContext()).removeActivity(this);
		super.onDestroy();
	}

	public abstract void setViewByXml();

	public abstract void findViewByID(Bundle savedInstanceState);

	public abstract void content();

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// false: the menu click is not consumed here.
		return false;
	}

	/**
	 * The framework action bar of the activity's theme.
	 */
	public ActionBar getSupportActionBar() {
		// getActionBar returns null when the theme has no action bar, so callers should check the
		// result.
		return getActionBar();
	}
}
