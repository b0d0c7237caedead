/*
 * Shows the current user's subscribed books in a ListView backed by a SubscribeAdapter. The books
 * come from a JSON answer given to the constructor, from a ready list, or from a request to
 * "UserAction/book". A successful answer passes through Constant.InvalidCode to parseHttpResult,
 * which fills the adapter and refreshes the book cache in DBManager on a separate thread.
 */
package com.elrarex.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarex.R;
import com.elrarex.adapter.SubscribeAdapter;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.SingleBookItem;
import com.elrarex.beans.UserBookVO;
import com.elrarex.db.DBManager;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.SharedPreferencesUtils;
import com.elrarex.views.LoadingFragment;

import java.util.List;

import org.json.JSONObject;

public class MyBookFragment extends BaseFragment {
	private String getContentUrl;
	private ListView home_list;
	private RequestParams httpParams;
	private SubscribeAdapter mAdapter;
	private SharedPreferencesUtils utils;
	/**
	 * Static, so every instance shares the device info; each onCreate sets it again.
	 */
	private static DeviceInfo info;
	private TextView empy;
	List<SingleBookItem> objs;
	private JSONObject json;
	/**
	 * The list is shown as is; an empty list is added without a request.
	 */
	public MyBookFragment(List<SingleBookItem> objs) {
			this.objs = objs;
	}
	public MyBookFragment(JSONObject json) {
		this.json = json;
	}
	/**
	 * With no JSON and no list, setupView leads to a network load.
	 */
	public MyBookFragment() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContentUrl = "UserAction/book";
		utils = new SharedPreferencesUtils(getActivity());
		manager = new DBManager(getActivity());
		info = DeviceInfo.instance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// v starts null, so a new layout is inflated on every call and setupView links it to the
		// adapter.
		View v = null;
		if (v == null) {
			container.removeAllViews();
			v = inflater
					.inflate(R.layout.fragment_subscribe_layout, container, false);
				home_list = (ListView) v.findViewById(R.id.me_subscribe_lv);
				empy = (TextView) v.findViewById(R.id.empy);

		}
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
		// Every child of the list's parent is removed, so the next onCreateView starts from an
		// empty container.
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
		 // A view made again shows the adapter already filled. With no JSON and no list, setAdapter
		 // receives null and starts a network load.
		 if (mAdapter != null) {
			home_list.setAdapter(mAdapter);
		} else if (json == null) {
			setAdapter(objs);
		}else{
			parseHttpResult(json);
		}
	}

	private DBManager manager;
	

	/**
	 * Returns true when at least one book was shown; with no books the list is replaced by the
	 * empty view.
	 */
	private boolean parseHttpResult(JSONObject response) {
		boolean result = false;
		Gson gson = new Gson();
		final  UserBookVO obj = gson.fromJson(response.toString(), UserBookVO.class);
		System.out.println(obj.getStatus());
		if (obj != null && obj.getBookItem() != null && obj.getBookItem().size() != 0) {
			setAdapter(obj.getBookItem());
			// The adapter is filled first on the calling thread; the database comparison and write
			// run off it.
			new Thread(new Runnable() {
				public void run() {
					// The cache is replaced, not merged: all books are deleted and the new list is
					// stored under the current user, but only when the check reports a difference.
					// onDestroy closes the database under the same lock: after it, nothing is done.
					synchronized (MyBookFragment.this) {
						if (manager == null) return;
						boolean isupdata = manager.isUpdateBooksForCarch(obj.getBookItem());
						if (isupdata) {
							manager.deleteAllBook();
							manager.addBook(obj.getBookItem(), utils.getUserId());
						}
					}
				}
			}).start();
			
			result = true;
		} else {
			MyBookFragment.this.showNotify("已加载全部", false);
			home_list.setVisibility(View.GONE);
			empy.setVisibility(View.VISIBLE);
		}
		return result;
	}

	/**
	 * The adapter is made before any request, so the list already has an empty adapter while books
	 * load.
	 */
	private void setAdapter(List<SingleBookItem> obj) {
		if(mAdapter == null) {
			mAdapter = new SubscribeAdapter(getActivity(),getFragmentManager());
			home_list.setAdapter(mAdapter);
		}
		if (obj == null) {
			// A null list starts a load whose answer comes back through parseHttpResult into this
			// method.
			loadData(0);
		}else {
			mAdapter.add(obj);
			mAdapter.notifyDataSetChanged();	
		}
	}

	Toast notify;
	TextView message;

	// success: true成功,false失败
	private void showNotify(String msg, boolean success) {
		// Nothing is shown once the fragment has no activity; one Toast is built on first use and
		// reused, with the success or failure icon.
		if(getActivity() != null){
			if (notify == null) {
				View toastRoot = getActivity().getLayoutInflater().inflate(R.layout.app_msg,
						null);
				Toast toast = new Toast(getActivity().getApplicationContext());
				toast.setView(toastRoot);
				notify = toast;
				message = (TextView) toastRoot.findViewById(R.id.message);
			}
			message.setText(msg);
			if(success){
				message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success, 0, 0, 0);
			}else{
				message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed, 0, 0, 0);
			}
			notify.show();
		}
	}
	/**
	 * Only the user, device, token and screen size are sent.
	 */
	private void loadData(final int page) {
		RequestParams params = httpParams;
		if (params == null) {
			params = new RequestParams();
			params.put("u_id", utils.getUserId());
			params.put("DName", info.imei);
			params.put("token", utils.getToken());
			params.put("resolution", new StringBuilder(
					String.valueOf(info.screenSizeHeight)).append("x")
					.append(info.screenSizeWidth).toString());
		}
		AFHttpClient.get("UserAction/book", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						// A LoadingFragment is added to R.id.container when the request starts;
						// commitAllowingStateLoss avoids an exception after the state is saved.
						FragmentTransaction ft = getActivity()
								.getSupportFragmentManager().beginTransaction();
						LoadingFragment fragment = LoadingFragment
								.newInstance();
						ft.add(R.id.container, fragment);
						ft.commitAllowingStateLoss();
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode,
							final JSONObject response) {
						super.onSuccess(statusCode, response);
						int code = response.optInt("status");
						new Constant().InvalidCode(code,
								new Constant.Invalid() {

									@Override
									public void invalid(int code) {
										switch (code) {
										case Constant.SUCCESS:
											// The answer can arrive after the fragment has left
											// its activity; parsing would then touch views that
											// are gone.
											if (getActivity() != null) {
												parseHttpResult(response);
											}
											break;
										default:
											break;
										}
									}
								}, getActivity());
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
	}
	
}
