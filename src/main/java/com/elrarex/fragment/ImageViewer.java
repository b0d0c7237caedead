/*
 * Shows image urls full screen with no title bar. onCreate reads the "imgs" list and builds a
 * ViewPager whose adapter creates one ImageView per page, loads it with the shared loader and
 * removes it when the pager drops it. Each view is its own page key, and isViewFromObject compares
 * by identity. The pager moves to "offset" only after the adapter is set.
 */
package com.elrarex.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elrarex.base.BaseApplication;
import com.elrarex.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen image pager over the "imgs" extra, opened at the "offset" page. A tap closes it.
 */
public class ImageViewer extends Activity {
	private ArrayList<String> imgs;
	private ImageLoader imageLoader = BaseApplication.getImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Callers must pass "imgs": without it imgs is null and getCount fails.
		imgs = getIntent().getStringArrayListExtra("imgs");
		BitmapUtil.initImageLoaderConfig(imageLoader, this);

		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageViewer.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				imageLoader.displayImage(imgs.get(position), image,
						BitmapUtil.getImageLoaderOptions());
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view that instantiateItem added, so only the pages the ViewPager
				// keeps (by default the current one and one on each side) stay in the container.
				container.removeView((View) object);
			}
		});
		setContentView(pager);
		// ViewPager clamps the index, so an offset past the last image opens the last page and a
		// negative one opens the first.
		pager.setCurrentItem(getIntent().getIntExtra("offset", 0));
	}
}
