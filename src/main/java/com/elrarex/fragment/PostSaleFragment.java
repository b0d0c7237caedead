/*
 * Shows a full-screen overlay with one tap area; tapping it removes the overlay from the back
 * stack and stores false through setFirstGui.
 */
package com.elrarex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elrarex.R;
import com.elrarex.utils.SharedPreferencesUtils;

public class PostSaleFragment extends BaseFragment {
	private SharedPreferencesUtils utils;

	public PostSaleFragment() {
	}

	public PostSaleFragment(SharedPreferencesUtils utils) {
		this.utils = utils;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment the system rebuilds has no helper yet: it reads the same preferences.
		if (utils == null)
			utils = new SharedPreferencesUtils(getActivity());
		View view = inflater.inflate(
				R.layout.fragment_postsale_dialog_layout, container, false);
		RelativeLayout ac=(RelativeLayout)view.findViewById(R.id.action_clike);
		ac.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
				// Runs right after popBackStack, which only schedules the pop, so the flag is
				// still written.
				utils.setFirstGui(false);
			}
		});
		return view;
	}
}
