/*
 * Minimal BaseActivity subclass whose only work is inflating R.layout.main; the view-lookup and
 * content hooks do nothing.
 */
package com.elrarex.test;

import android.os.Bundle;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;

public class TestActivity extends BaseActivity{
	@Override
	public void setViewByXml() {
		setContentView(R.layout.main);
	}

	@Override
	public void findViewByID(Bundle savedInstanceState) {
		
	}

	@Override
	public void content() {
		
	}
}
