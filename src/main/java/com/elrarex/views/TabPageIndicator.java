/*
 * Builds one equal-width, centred title tab per adapter page and keeps the current page's tab
 * selected and coloured. setViewPager must run first: it makes this view the pager's page-change
 * listener, rebuilds the tabs from the adapter and highlights the current item. A tab click moves
 * the pager. The pager's callbacks come back here, where onPageSelected recolours the tabs before
 * passing the change on to mListener.
 */
package com.elrarex.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the pager's page titles; tapping a title shows its page, and the current page's title
 * is highlighted. Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	/**
	 * Package-visible so that UnderlinePageIndicatorEx draws its bar in the same colour as the
	 * selected tab.
	 */
	static final int COLOR_SELECTED = 0xFFFF6600;
	private static final int COLOR_NORMAL = Color.DKGRAY;

	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context) {
		super(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(this);
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// Ten density-independent pixels: at density 2.0 each side gets 20 px of padding.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		// Tabs are built only here, so a later change in the adapter's page count shows only after
		// setViewPager runs again.
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad, pad, pad);
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
			// A width of 0 with weight 1 splits the row evenly, so three pages give each tab a
			// third of the width.
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		select(pager.getCurrentItem());
	}

	/** The pager reports to this indicator, which hands each change on to the listener. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
		if (mPager != null) {
			mPager.setOnPageChangeListener(this);
		}
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
