/*
 * Shows a loading overlay with an animated spinner, added into R.id.container on the back stack
 * and removed by popping it. showDialog adds the instance last made by newInstance, and the
 * spinner runs from onResume to onPause.
 */
package com.elrarex.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrarex.R;

public class PublicDialog extends BaseFragment {
	private ImageView mLoadingView;
	private FragmentManager fm;

	private static PublicDialog dialog;

	public static PublicDialog newInstance(FragmentManager fm) {
		dialog = new PublicDialog(fm);
		return dialog;
	}

	public PublicDialog() {
	}

	private PublicDialog(FragmentManager fm) {
		this.fm = fm;
	}

	public void showDialog() {
		// Adds the instance once; a new one is not attached yet.
		if (!dialog.isAdded()) {
			// commitAllowingStateLoss lets the overlay be added even after the activity saved its
			// state, at the cost of the add being lost on restore.
			fm.beginTransaction().addToBackStack("dialog").add(R.id.container, dialog)
					.commitAllowingStateLoss();
		}

	}

	/**
	 * Pops the top back-stack entry, which is this overlay only if nothing was pushed after it.
	 */
	public void dismis() {
		fm.popBackStack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.loading_tranbg_view, container, false);
		// Swallow taps while loading
		view.findViewById(R.id.ee).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mLoadingView = (ImageView) view.findViewById(R.id.spinner_image_view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		startLoading();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopLoading();
	}

	/**
	 * The spinner view's background must be an AnimationDrawable. These calls only work between
	 * onCreateView and onDestroyView, because mLoadingView is cleared after that.
	 */
	public void startLoading() {
		AnimationDrawable spinner = (AnimationDrawable) mLoadingView
				.getBackground();
		spinner.start();
	}

	public void stopLoading() {
		AnimationDrawable spinner = (AnimationDrawable) mLoadingView
				.getBackground();
		spinner.stop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mLoadingView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
