/*
 * Shows the guide as a swipeable pager of text pages built in code, with a button on the last
 * page. The first-run flag is read once, when the views are set up. That copy decides both the
 * button label and what a click does, so the action matches the label even after the click clears
 * the stored flag.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;

/**
 * The guide pages. On the first run (LaunchActivity opens it while the first-into flag is set) the
 * last page's button clears the flag and opens MainActivity, passing on LaunchActivity's "update";
 * opened from About it only closes.
 */
public class IndicatorActivity extends BaseActivity {
	private static final String[] PAGES = { "发现身边的好店与新品", "收藏喜欢的商品，一键预约到店试穿",
			"领取优惠券，摇一摇还有惊喜" };

	private boolean firstRun;

	@Override
	public void setViewByXml() {
		setContentView(R.layout.activity_indicator_layout);
		setTitle("使用指南");
	}

	@Override
	public void findViewByID(Bundle savedInstanceState) {
		// Read before the click can clear the flag; onClick uses this copy, not the stored value.
		firstRun = utils.getFirstInto();
		ViewPager pager = (ViewPager) findViewById(R.id.indicator_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own view, so the object from instantiateItem is matched by
				// identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				LinearLayout page = new LinearLayout(IndicatorActivity.this);
				page.setOrientation(LinearLayout.VERTICAL);
				page.setGravity(Gravity.CENTER);
				TextView text = new TextView(IndicatorActivity.this);
				text.setText(PAGES[position]);
				text.setTextSize(20);
				page.addView(text);
				// Only the last page gets the button; with three pages that is position 2.
				if (position == PAGES.length - 1) {
					Button start = new Button(IndicatorActivity.this);
					start.setText(firstRun ? "开始使用" : "返回");
					// The activity is the listener, and this button is the only view it is set on
					// here.
					start.setOnClickListener(IndicatorActivity.this);
					page.addView(start);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void content() {
	}

	/** The last page's button. */
	@Override
	public void onClick(View v) {
		if (firstRun) {
			utils.setFirstInto(false);
			Intent intent = new Intent(this, MainActivity.class);
			// Passed on only when present, so MainActivity gets an update prompt only if
			// LaunchActivity supplied one.
			String update = getIntent().getStringExtra("update");
			if (update != null) {
				intent.putExtra("update", update);
			}
			startActivity(intent);
		}
		// The guide finishes in both cases, so it does not stay on the back stack.
		finish();
	}
}
