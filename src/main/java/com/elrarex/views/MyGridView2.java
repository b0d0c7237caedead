/*
 * Makes a GridView measure all its rows by passing an AT_MOST height so large that it never limits
 * them.
 */
package com.elrarex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView measured at the full height of its rows, for use inside a ScrollView.
 */
public class MyGridView2 extends GridView {

	public MyGridView2(Context context) {
		super(context);
	}

	public MyGridView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 still fits the size bits of a MeasureSpec, whose top two bits hold the
		// mode; a larger value would spill into the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
