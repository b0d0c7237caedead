/*
 * Draws a filled bar one page-slot wide under the pager and places it from the latest scroll
 * callback, so it slides between pages. setViewPager stores the pager, takes its current item and
 * registers this view as the listener. Each callback then updates mPosition, mOffset or mState and
 * invalidates. With fades on, the bar is hidden whenever the scroll state is idle.
 */
package com.elrarex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line under the current page's share of the width, following the pager as it scrolls. With
 * fades on, the line shows only while the pager moves.
 */
public class UnderlinePageIndicatorEx extends View implements ViewPager.OnPageChangeListener {
	private ViewPager mPager;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mPosition;
	private float mOffset;
	private boolean mFades;
	private int mState = ViewPager.SCROLL_STATE_IDLE;

	public UnderlinePageIndicatorEx(Context context) {
		super(context);
		mPaint.setColor(TabPageIndicator.COLOR_SELECTED);
	}

	public UnderlinePageIndicatorEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(TabPageIndicator.COLOR_SELECTED);
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mPosition = pager.getCurrentItem();
		pager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setFades(boolean fades) {
		mFades = fades;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is 3 dp plus vertical padding: 6 px plus padding at density 2.0. resolveSize
		// lets an exact height spec win over it.
		int height = (int) (3 * getResources().getDisplayMetrics().density)
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPager == null || mPager.getAdapter() == null) {
			return;
		}
		int count = mPager.getAdapter().getCount();
		if (count == 0 || (mFades && mState == ViewPager.SCROLL_STATE_IDLE)) {
			return;
		}
		// With 300 px between the paddings and 3 pages, each slot is 100 px. At position 1 with
		// offset 0.5 the bar starts 150 px past the left padding and ends at 250 px.
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + pageWidth * (mPosition + mOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth,
				getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// While a scroll is under way, onPageScrolled already tracks the position. Only a
		// selection made while idle jumps the bar straight to the new page.
		if (mState == ViewPager.SCROLL_STATE_IDLE) {
			mPosition = position;
			mOffset = 0;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mState = state;
		invalidate();
	}
}
