/*
 * Shows the user's favourite items in a list. The items come either from a list passed to the
 * constructor or from a JSON response that Gson parses into UserLikeVO. Parsed items go to the
 * adapter on the UI thread. A background thread then replaces the cached favourites in the local
 * database, but only when DBManager reports that they changed. That thread and onDestroy lock on
 * the fragment, so the database is not touched after it is closed. onCreate must run before
 * onCreateView, since the background thread uses the manager and preferences set there.
 */
package com.elrarex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarex.R;
import com.elrarex.adapter.CollectAdapter;
import com.elrarex.beans.UserLikeSingleVO;
import com.elrarex.beans.UserLikeVO;
import com.elrarex.db.DBManager;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.SharedPreferencesUtils;

import java.util.List;

import org.json.JSONObject;

public class CollectFragment extends BaseFragment {

	private ListView home_list;
	private CollectAdapter mAdapter;
	private SharedPreferencesUtils utils;
	private DBManager manager;
	Toast notify;
	TextView message;
	private RequestParams httpParams;
	private String getContentUrl;
	/**
	 * Static, so one value is shared by every instance and outlives any single fragment; each call
	 * to the JSON constructor replaces it.
	 */
	private static JSONObject json;
	boolean type1;
	/**
	 * Static like json, so the last list passed to the list constructor is the one any later
	 * instance shows.
	 */
	static List<UserLikeSingleVO> objs;
	private TextView empy;

	public CollectFragment(List<UserLikeSingleVO> items) {
		objs = items;
	}

	public CollectFragment(JSONObject json) {
		this.json = json;

	}

	public CollectFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relative endpoint path; this class only stores it and clears it in onDestroy.
		getContentUrl = "UserAction/favourites";
		utils = new SharedPreferencesUtils(getActivity());
		manager = new DBManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		if (v == null) {
			// Clears the container so only this layout is shown in it.
			container.removeAllViews();
			v = inflater.inflate(R.layout.fragment_subscribe_layout, container,
					false);
			home_list = (ListView) v.findViewById(R.id.me_subscribe_lv);
			empy = (TextView) v.findViewById(R.id.empy);
			// Text for the empty label, which parseHttpResult makes visible when the response
			// holds no items.
			empy.setText("亲：您还没有收藏商品，赶快去选一件去吧！");
		}
		// Runs on every view creation and only after the list and empty label are found, because
		// setupView and parseHttpResult use both.
		setupView();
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
		((ViewGroup) home_list.getParent()).removeAllViews();
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
		getContentUrl = null;
		httpParams = null;
		notify = null;
		message = null;
		manager.closeDB();
		manager = null;
		utils = null;
	}

	private void setupView() {
		// A view made again shows the adapter already filled. Else a stored JSON response wins
		// over the stored list.
		if (mAdapter != null) {
			home_list.setAdapter(mAdapter);
		} else if (json == null) {
			setAdapter(objs);
		} else {
			parseHttpResult(json);
		}
	}

	private boolean parseHttpResult(JSONObject response) {
		boolean isSuccess = false;
		Gson gson = new Gson();
		final UserLikeVO obj = gson.fromJson(response.toString(),
				UserLikeVO.class);
		// A null or empty result hides the list and shows a notice and the empty label instead.
		if (obj != null && obj.get_userLikeSingleVO() != null && obj.get_userLikeSingleVO().size() != 0) {
			// The adapter is filled on the calling thread before the database work starts, so the
			// list does not wait on the cache update.
			setAdapter(obj.get_userLikeSingleVO());
			new Thread(new Runnable() {
				public void run() {
					// onDestroy closes the database under the same lock: after it, nothing is done.
					synchronized (CollectFragment.this) {
						if (manager == null) return;
						// isUpdateCollectsForCarch decides whether the stored favourites differ.
						// Only then is the table cleared and refilled with the new items, tagged
						// with the current user id.
						boolean isupdata = manager.isUpdateCollectsForCarch(obj
								.get_userLikeSingleVO());
						if (isupdata) {
							manager.deleteAllCollect();
							manager.addCollect(obj.get_userLikeSingleVO(),utils.getUserId());
						}
					}
				}

			}).start();
			// The return value reports whether any items were found; setupView does not read it.
			isSuccess = true;
		} else {
			showNotify("已加载全部", false);
			home_list.setVisibility(View.GONE);
			empy.setVisibility(View.VISIBLE);
		}
		return isSuccess;
	}

	private void setAdapter(List<UserLikeSingleVO> obj) {
		// The adapter is created once and reused, so later calls pass their items to the same
		// adapter's add.
		if (mAdapter == null) {
			mAdapter = new CollectAdapter(getActivity(), getFragmentManager());
			home_list.setAdapter(mAdapter);
		}
		mAdapter.add(obj);
		mAdapter.notifyDataSetChanged();
	}

	private void showNotify(String msg, boolean success) {
        // Returns early when the fragment has no activity, since building the toast needs the
        // activity's inflater and context.
        if(getActivity()==null)return;
		// The toast and its message view are built on first use and reused on later calls, which
		// only change the text and icon.
		if (notify == null) {
			View toastRoot = getActivity().getLayoutInflater().inflate(
					R.layout.app_msg, null);
			Toast toast = new Toast(getActivity().getApplicationContext());
			toast.setView(toastRoot);
			notify = toast;
			message = (TextView) toastRoot.findViewById(R.id.message);
		}
		message.setText(msg);
		// success picks the leading icon: icon_success when true, icon_failed otherwise.
		if (success)
			message.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_success, 0, 0, 0);
		else
			message.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_failed, 0, 0, 0);
		notify.show();
	}
}
