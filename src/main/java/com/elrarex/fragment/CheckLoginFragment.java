/*
 * Shows a placeholder page for a section that needs a signed-in user, with a message, an icon
 * picked by the calling section and an optional login link. The three values travel in the
 * fragment arguments and are read back in onCreate. onCreateView then applies them to the inflated
 * layout. Tapping the link starts LoginActivity for a result. onCreate opens a DBManager that
 * onDestroy closes, so the two calls pair up.
 */
package com.elrarex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarex.R;
import com.elrarex.baseurl.Constant;
import com.elrarex.db.DBManager;
import com.elrarex.ui.LoginActivity;
import com.elrarex.utils.SharedPreferencesUtils;

public class CheckLoginFragment extends BaseFragment implements
		View.OnClickListener {
	private DBManager manager;
	private SharedPreferencesUtils utils;
	Toast notify;
	TextView message;

	private int isFrom;
	private String content;
	private boolean isHasLogin;

	public CheckLoginFragment() {

	}
	/**
	 * The values are kept in the arguments, so a fragment the system rebuilds shows them again.
	 * isFrom values other than Constant.BOOK, Constant.LIKE and Constant.COUPON_ leave the layout's default icon.
	 */
	public CheckLoginFragment(int isFrom, String content, boolean isHasLogin) {
		Bundle args = new Bundle();
		args.putInt("isFrom", isFrom);
		args.putString("content", content);
		args.putBoolean("isHasLogin", isHasLogin);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the fragment was made with the no-argument constructor, isFrom stays 0, content
		// stays null and isHasLogin stays false, so the login link ends up hidden.
		if (getArguments() != null) {
			isFrom = getArguments().getInt("isFrom");
			content = getArguments().getString("content");
			isHasLogin = getArguments().getBoolean("isHasLogin");
		}
		utils = new SharedPreferencesUtils(getActivity());
		manager = new DBManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		if (v == null) {
			// Empties the container before inflating. The layout is inflated unattached
			// (attachToRoot false) because the fragment manager adds the returned view itself.
			container.removeAllViews();
			v = inflater.inflate(R.layout.fragment_check_login, container,
					false);
			TextView login = (TextView) v.findViewById(R.id.me_login);
			login.setOnClickListener(this);
			TextView contentView=(TextView) v.findViewById(R.id.content);
			contentView.setText(content);
			ImageView isfrom = (ImageView) v.findViewById(R.id.isfrom);
			// GONE removes the link from the layout entirely rather than leaving a blank gap, so
			// only the icon and message remain.
			if(!isHasLogin)login.setVisibility(View.GONE);
			// the caller passes Constant.BOOK for orders, Constant.LIKE for collections, Constant.COUPON_ for coupons
			switch (isFrom) {
			case Constant.BOOK:
				isfrom.setImageResource(R.drawable.order1);
				break;
			case Constant.LIKE:
				isfrom.setImageResource(R.drawable.collection);
				break;
			case Constant.COUPON_:
				isfrom.setImageResource(R.drawable.quan11);
				break;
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
		notify = null;
		message = null;
		// Closes the database opened in onCreate, then drops the references so nothing later
		// reaches the closed manager.
		manager.closeDB();
		manager = null;
        utils = null;
	}

	@Override
	public void onClick(View v) {
		// Only the login link is registered with this listener, so me_login is the only id
		// handled.
		switch (v.getId()) {
		case R.id.me_login:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// The login result comes back with request code 100.
			startActivityForResult(intent, 100);
			break;
		}
	}
}
