/*
 * Draws a centred row of dots for the pages of a ViewPager it attaches to, and highlights the
 * selected page. setViewPager registers the view as the pager's page listener. Each selection then
 * updates mCurrent and redraws.
 */
package com.elrarex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled.
 */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager mPager;
	private int mCurrent;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private float mGap;

	public PageIndicator(Context context) {
		super(context);
		init(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Radius 3 dp and 12 dp between dot centres, converted to pixels.
		mRadius = 3 * density;
		mGap = 12 * density;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mCurrent = pager.getCurrentItem();
		// This replaces any page listener already set on the pager.
		pager.setOnPageChangeListener(this);
		invalidate();
	}

	private int getCount() {
		// With no pager or no adapter there are no dots.
		if (mPager == null || mPager.getAdapter() == null) {
			return 0;
		}
		return mPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for one dot's diameter plus vertical padding plus one pixel; at density 2 that is
		// 12 px + padding + 1.
		int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float total = (count - 1) * mGap;
		// Centres the row: with 3 pages and a 24 px gap the row spans 48 px, so on a 480 px view
		// the first dot sits at 216.
		float x = (getWidth() - total) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mCurrent ? Color.WHITE : 0x88888888);
			canvas.drawCircle(x + i * mGap, y, mRadius, mPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrent = position;
		// invalidate makes onDraw run again with the new mCurrent.
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
