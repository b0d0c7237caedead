/*
 * Pages through a product's image urls. Each page is an ImageFragment that reads its url from its
 * arguments and loads it with the shared ImageLoader. setUrls swaps the list and notifies, and
 * because getItemPosition always answers POSITION_NONE, the pager drops every page and rebuilds it
 * instead of keeping stale images.
 */
package com.elrarex.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrarex.base.BaseApplication;
import com.elrarex.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The product's images, one page fragment each.
 */
public class ImageGallery extends FragmentStatePagerAdapter {
	private List<String> urls;

	public ImageGallery(FragmentManager fm, List<String> urls, Activity activity) {
		super(fm);
		this.urls = urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Fragment getItem(int position) {
		ImageFragment f = new ImageFragment();
		Bundle args = new Bundle();
		// The url travels in the arguments Bundle, so a fragment that the state adapter restores
		// still knows what to load.
		args.putString("url", urls.get(position));
		f.setArguments(args);
		return f;
	}

	/** New urls rebuild every page. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public static class ImageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader imageLoader = BaseApplication.getImageLoader();
			BitmapUtil.initImageLoaderConfig(imageLoader, getActivity());
			// The arguments are set only by getItem; an ImageFragment built any other way has
			// none.
			imageLoader.displayImage(getArguments().getString("url"), image,
					BitmapUtil.getImageLoaderOptions());
			return image;
		}
	}
}
