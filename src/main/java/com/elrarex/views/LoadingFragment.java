/*
 * A fragment that shows an animated spinner. The animation follows the fragment's resume and
 * pause, so it runs only while the fragment is in the foreground.
 */
package com.elrarex.views;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrarex.R;

/**
 * Loading overlay: the spinner of loading_tranbg_view, running while the fragment is resumed.
 * The host removes it (replace or popBackStack) when its content arrives.
 */
public class LoadingFragment extends Fragment {
	private ImageView spinner;

	public static LoadingFragment newInstance() {
		return new LoadingFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loading_tranbg_view, container, false);
		spinner = (ImageView) view.findViewById(R.id.spinner_image_view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Drawable d = spinner.getBackground();
		// The animation starts only if the view's background is an AnimationDrawable; any other
		// background stays still.
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Drawable d = spinner.getBackground();
		// Stopping here pairs with the start in onResume, so the animation does not keep running
		// off screen.
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).stop();
		}
	}
}
