/*
 * Shows the signed-in user's name and number with an optional description, or a login link when no
 * user is stored. onCreate builds the preference helper and database manager. onCreateView reads
 * the stored user id through the helper and looks the user up through the manager. onDestroy
 * closes the database. A stored id of "$" is taken as no user: the login link is then shown and
 * starts the login screen for a result with request code 100.
 */
package com.elrarex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarex.R;
import com.elrarex.beans.User;
import com.elrarex.db.DBManager;
import com.elrarex.ui.LoginActivity;
import com.elrarex.utils.SharedPreferencesUtils;

public class SVIPFragment extends BaseFragment {

	private String content = null;
	private SharedPreferencesUtils utils;
	private DBManager manager;

	public SVIPFragment() {

	}

	/**
	 * The text is only kept here; onCreateView shows it in the description view, and hides that
	 * view when the text is null.
	 */
	public SVIPFragment(String content) {
		this.content = content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		utils = new SharedPreferencesUtils(getActivity());
		manager = new DBManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;

		if (v == null) {
			v = inflater.inflate(R.layout.fragment_svip_layout, container,
					false);

			TextView name = (TextView) v.findViewById(R.id.name);
			TextView number = (TextView) v.findViewById(R.id.number);
			TextView login = (TextView) v.findViewById(R.id.me_login);
			TextView disc = (TextView) v.findViewById(R.id.discription);
			LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.discription_layout);
			if (content != null) {
				disc.setText(content);
			} else {
				disc.setVisibility(View.GONE);
			}

			login.setVisibility(View.GONE);
			login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 登陆
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivityForResult(intent, 100);
				}
			});

			// Both the id check and the lookup read the user id from the preference helper, so
			// onCreate must already have run.
			if (!"$".equals(utils.getUserId())) {

				User user = manager.getUserForDB(utils.getUserId());

				// If the lookup returns no user, the exception is swallowed and name and number
				// keep their layout texts.
				try {
					name.setText(user.getU_name());
					number.setText("NO." + user.getU_id());
				} catch (Exception e) {
				}

			} else {
				login.setVisibility(View.VISIBLE);
			}

		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The database is closed here, and both helpers are then dropped, so no code may use them
		// after this point.
		manager.closeDB();
		manager = null;
		utils = null;
	}

	private boolean checkIsLogin() {

		if ("$".equals(utils.getUserId())) {
			return true;
		}
		return false;
	}

}
