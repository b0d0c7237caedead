/*
 * Shows a paged list of resources fetched from a "MainView" endpoint, and the path of that
 * endpoint depends on feedType and pathParam. onCreate restores the saved settings and builds the
 * path. onCreateView builds the XListView once, and setupView then fills the first page, while
 * onLoadMore asks loadData for each later page. Each answer passes through Constant.InvalidCode,
 * and on SUCCESS parseHttpResult turns the JSON into MainViewResJsonObj items, appends them to the
 * PublicAdapter and may store the first page in the DBManager. isLoadingMore blocks a second
 * load-more request while one is running, and resetLoadStatus clears it when a request ends.
 */
package com.elrarex.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarex.R;
import com.elrarex.adapter.PublicAdapter;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.MainViewJsonObj;
import com.elrarex.beans.MainViewResJsonObj;
import com.elrarex.beans.ResSingleImageInfo;
import com.elrarex.db.DBManager;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.SharedPreferencesUtils;
import com.elrarex.views.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List fragment with paged loading. The first page comes from a preloaded JSON response (res), a
 * preloaded list (preloadedItems) or the network, in that order of preference.
 */
public class HomeFragment extends BaseFragment implements
		XListView.IXListViewListener {
	/**
	 * Set to null in onDestroy and never given a value, so loadData builds new parameters on every
	 * call.
	 */
	private RequestParams httpParams;
	private XListView mListView = null;
	/**
	 * Holds the last item position reported by the adapter's click callback.
	 */
	private int postion = 0;
	private View footerBar;
	private TextView enmpy;
	private PublicAdapter mAdapter;
	private SharedPreferencesUtils utils;
	private DeviceInfo info;
	private String type;
	private String getContentUrl;
	private boolean showTitle = false;
	private String titleText;
	private String dess;
	private int feedType;
	private String pathParam;
	/**
	 * Used only by the first-page branch of parseHttpResult to decide whether that page is shown.
	 */
	boolean type1 = true;
	/**
	 * Sent only with a Constant.LOCATION request; set through setLatAndLon before loading and kept
	 * in the saved state.
	 */
	double lat;
	double lon;
	public void setLatAndLon(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
	/**
	 * The list is shown as the first page with no request; feedType stays 0 and pathParam stays
	 * null.
	 */
	public HomeFragment(List<MainViewResJsonObj> preloadedItems) {
		this.preloadedItems = preloadedItems;
	}

	public HomeFragment(JSONObject json, String pathParam, int feedType) {
		this.res = json;
		this.pathParam = pathParam;
		this.feedType = feedType;
	}
	/**
	 * Used when the system makes the fragment again; onCreate then fills the fields from the saved
	 * state.
	 */
	public HomeFragment(){
		
	}

	public HomeFragment(JSONObject json, boolean showTitle, String titleText,
			String dess, String pathParam, int feedType) {
		this.pathParam = pathParam;
		this.feedType = feedType;
		this.res = json;
		this.showTitle = showTitle;
		this.titleText = titleText;
		this.dess = dess;
	}

	private List<MainViewResJsonObj> preloadedItems;
	private JSONObject res;

	/**
	 * Keeps the feed's settings and its first answer: a fragment that the system makes again
	 * (after a rotation or a process restore) has only these and the empty constructor.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null res is stored as null, so onCreate restores the settings only when a first answer
		// existed.
		outState.putString("res", res == null ? null : res.toString());
		outState.putString("parr", pathParam);
		outState.putInt("tt", feedType);
		outState.putBoolean("title", showTitle);
		outState.putString("title1", titleText);
		outState.putString("dess", dess);
		outState.putDouble("lat", lat);
		outState.putDouble("lon", lon);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// type is read from the arguments but not used by the loading code.
		if (getArguments() != null) {
			type = getArguments().getString("type");
		}
		// Made again by the system: the settings come back from the saved state.
		if (res == null && savedInstanceState != null && savedInstanceState.getString("res") != null) {
			pathParam = savedInstanceState.getString("parr");
			feedType = savedInstanceState.getInt("tt");
			showTitle = savedInstanceState.getBoolean("title");
			titleText = savedInstanceState.getString("title1");
			dess = savedInstanceState.getString("dess");
			lat = savedInstanceState.getDouble("lat");
			lon = savedInstanceState.getDouble("lon");
			try {
				res = new JSONObject(savedInstanceState.getString("res"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		info = DeviceInfo.instance(getActivity());
		getContentUrl = "MainView";
		// A null pathParam also enters the switch, because "".equals(null) is false. A feedType other
		// than Constant.HOME/BRAND/CATEGORY/LOCATION leaves the path as "MainView". For example,
		// feedType=Constant.CATEGORY and pathParam="5" give "MainView/category/5".
		if (!"".equals(pathParam) || feedType != 0) {
			switch (feedType) {
			case Constant.HOME:
				
				getContentUrl = getContentUrl + "/" + pathParam;
				
				break;
			case Constant.BRAND:
				try {
					getContentUrl = getContentUrl + "/" + "Brands/"
							+ URLEncoder.encode(pathParam, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case Constant.CATEGORY:
				getContentUrl = getContentUrl + "/" + "category/" + pathParam;
				break;
			case Constant.LOCATION:
				getContentUrl = "MainView/prodnearby";
				break;
			}
		}
		// Paging starts at page 0; later pages are counted from here by onLoadMore.
		currentPage = 0;
		utils = new SharedPreferencesUtils(getActivity());
		manager = new DBManager(getActivity());
		isRefreshing = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mListView survives onDestroyView, so a kept list is returned again without inflating or
		// reloading.
		View v = mListView;
		if (v == null) {
			// Clears whatever the container holds before the new layout goes in.
			container.removeAllViews();
			v = inflater.inflate(R.layout.fragment_home_layout, container,
					false);
			mListView = (XListView) v.findViewById(R.id.home_list_lv);
			enmpy = (TextView) v.findViewById(R.id.empy);
			if (showTitle) {
				View view = inflater
						.inflate(R.layout.activity_title, null);
				TextView titl = (TextView) view
						.findViewById(R.id.title_secondlist);
				TextView desc = (TextView) view
						.findViewById(R.id.desc_secondlist);
				titl.setText(titleText);
				desc.setText(dess);

				// The header is added before setupView sets the adapter, because older ListView
				// versions accept headers only before setAdapter.
				mListView.addHeaderView(view);
			}
			mListView.setPullRefreshEnable(false);
			mListView.setPullLoadEnable(true);
			mListView.setXListViewListener(this);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
			// The Constant.HOME feed shows a single page, so the load-more footer is turned off.
			if (feedType == Constant.HOME) {
				mListView.setPullLoadEnable(false);
			}
			isRefreshing = false;
			isLoadingMore = false;
			setupView();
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
		Log.d("aaaaaaaaa", "home onresume");
		// When the preferences flag it, a PostSaleFragment is put over content_frame on the
		// "dialog" back stack; commitAllowingStateLoss avoids an exception if the state was
		// already saved.
		if (utils != null && utils.getFirstGui()) {
			PostSaleFragment fragment = new PostSaleFragment(utils);
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			fragmentManager.beginTransaction().addToBackStack("dialog")
					.add(R.id.content_frame, fragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("aaaaaaaaa", "home onstart");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The list is taken out of its parent so that the kept mListView can be added to a new
		// container in the next onCreateView.
		super.onDestroyView();
		((ViewGroup) mListView.getParent()).removeView(mListView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter = null;
		getContentUrl = null;
		footerBar = null;
		mListView = null;
		type = null;
		httpParams = null;
		notify = null;
		message = null;
		// The database is closed here, so no later load can write the cache.
		manager.closeDB();
		manager = null;
		utils = null;
	}

	/**
	 * Runs only while no adapter exists, so a page already on screen is not loaded a second time.
	 */
	private void setupView() {
		if (mAdapter == null) {
			if (res == null) {
				if (preloadedItems == null) {
					loadData(currentPage);
				} else {
					setAdapter(preloadedItems);
				}
			} else {
				// Page 0 is passed so the preloaded answer goes through the database merge like a
				// first network page.
				parseHttpResult(res, 0);
			}
		}
	}

	private DBManager manager;
	private boolean isLoadingMore;
	private boolean isRefreshing, isLoadingAll;
	private final int PAGE_SIZE = 15;
	private int currentPage = 0;

	/**
	 * The page number is sent as "index". currentPage moves only on SUCCESS, so a failed load is
	 * retried with the same number: with currentPage 2, a failed request for 3 is followed by
	 * another request for 3.
	 */
	private void loadData(final int page) {
		RequestParams params = httpParams;
		if (params == null) {
			params = new RequestParams();
			params.put("u_id", utils.getUserId());
			params.put("index", String.valueOf(page));
			params.put("city", utils.getCity());
			params.put("DName", info.imei);
			if (feedType == Constant.LOCATION) {
				params.put("lat", String.valueOf(lat));
				params.put("lon", String.valueOf(lon));
			}
			params.put("token", utils.getToken());
			// Gives "height x width" with no spaces, for example 1920 and 1080 give "1920x1080".
			params.put(
					"resolution",
					new StringBuilder(String.valueOf(info.screenSizeHeight))
							.append("x").append(info.screenSizeWidth)
							.toString());
		}
		AFHttpClient.get(getContentUrl, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						// The answer can arrive after the fragment has left its activity; the list
						// is then not touched.
						if (!HomeFragment.this.isDetached()
								&& !HomeFragment.this.isRemoving()
								&& HomeFragment.this.getActivity() != null) {
							resetLoadStatus();
							showNotify("网络错误", false);
						}
					}

					@Override
					public void onSuccess(int statusCode, final JSONObject response) {
						super.onSuccess(statusCode, response);
						if (!HomeFragment.this.isDetached()
								&& !HomeFragment.this.isRemoving()
								&& HomeFragment.this.getActivity() != null) {
							int code = response.optInt("status");
							// Status Constant.NO_RESULT means nothing more to load. On the first page
							// the list is swapped for the empty view, and loadDone stops further paging.
							if (code == Constant.NO_RESULT) {
								if (page == 0) {
									mListView.setVisibility(View.GONE);
									enmpy.setVisibility(View.VISIBLE);
								}
								HomeFragment.this.showNotify("已加载全部", false);
								HomeFragment.this.mListView.loadDone();
								HomeFragment.this.isLoadingAll = true;
								HomeFragment.this.isLoadingMore = false;
							} else {
								// InvalidCode passes the status to the callback; only
								// Constant.SUCCESS leads to parsing, and other codes are left to
								// InvalidCode.
								new Constant().InvalidCode(code,
										new Constant.Invalid() {

											@Override
											public void invalid(int code) {
												switch (code) {
												case Constant.SUCCESS:
													// currentPage is set before parsing, so an empty
													// page still counts as loaded.
													HomeFragment.this.currentPage = page;
													parseHttpResult(response, page);
													break;
												default:
													break;
												}
											}

										}, HomeFragment.this.getActivity());
								// Runs after every status other than NO_RESULT, so the load-more
								// footer stops spinning whether or not the page was shown.
								resetLoadStatus();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (!HomeFragment.this.isDetached()
								&& !HomeFragment.this.isRemoving()
								&& HomeFragment.this.getActivity() != null) {
							resetLoadStatus();
							HomeFragment.this.showNotify("请求失败", false);
						}
					}
				});
	}

	/**
	 * Only a running load-more is stopped; a first-page load never sets isLoadingMore.
	 */
	private void resetLoadStatus() {
		if (isLoadingMore) {
			isLoadingMore = false;
			mListView.stopLoadMore();
		}
	}

	/**
	 * Returns true only when at least one resource was shown. An empty or missing list ends paging
	 * like status Constant.NO_RESULT.
	 */
	private boolean parseHttpResult(JSONObject response, int page) {
		boolean result = false;
		Gson gson = new Gson();
		// Gson maps the whole answer; the resources list is then built again by hand so that each
		// item gets its image list.
		MainViewJsonObj obj = gson.fromJson(response.toString(),
				MainViewJsonObj.class);
		try {
			List<MainViewResJsonObj> ress = new ArrayList<>();
			// When "resources" is missing, array is null and the loop throws; the catch leaves obj
			// with whatever Gson set.
			JSONArray array = response.optJSONArray("resources");
			for (int i = 0; i < array.length(); i++) {
				List<ResSingleImageInfo> infos = new ArrayList<>();
				JSONObject o = array.optJSONObject(i);
				MainViewResJsonObj jobj = gson.fromJson(o.toString(),
						MainViewResJsonObj.class);
				if (feedType == Constant.LOCATION) {
					jobj.setLocation(true);
				}
				JSONArray arr = o.optJSONArray("imageInfos");
				if (arr != null) {
					for (int j = 0; j < arr.length(); j++) {
						JSONObject od = arr.optJSONObject(j);
						ResSingleImageInfo info = gson.fromJson(od.toString(),
								ResSingleImageInfo.class);
						infos.add(info);
					}
				} else {
					// An item without "imageInfos" gets a single image entry with the ID "#", so
					// its image list is never empty.
					ResSingleImageInfo info = new ResSingleImageInfo();
					info.setImageID("#");
					infos.add(info);
				}

				ress.add(jobj);
				jobj.setImageInfos(infos);
			}
			obj.setResources(ress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (obj != null && obj.getResources() != null
				&& obj.getResources().size() != 0) {
			List<MainViewResJsonObj> o = obj.getResources();
			final List<MainViewResJsonObj> newobjs = new ArrayList<MainViewResJsonObj>();
			// The resource IDs already in the database decide how the first page is shown.
			List<String> resids = manager.getResids();
			System.out.println("resids" + resids.size());
			// On the first page with a non-empty database, each item whose ID is already stored is
			// added to newobjs and the whole newobjs list is updated in the database. type1 starts
			// true, so the first such parse shows the list even with no match; after that, a first
			// page is shown only if at least one ID matched.
			if (page <= 0) {
				if (resids.size() > 0) {
					for (MainViewResJsonObj b : o) {
						if (resids.contains(b.getResID())) {
							newobjs.add(b);
							manager.updataMainViewDatas(newobjs);
							type1 = true;
						}
					}
					if (type1) {
						type1 = false;
						setAdapter(obj.getResources());
						manager.addHomeVew(obj.getResources());
					}
				} else {
					setAdapter(obj.getResources());
					manager.addHomeVew(obj.getResources());
				}
			} else {
				// Later pages are appended to the adapter and not written to the database.
				setAdapter(obj.getResources());
			}
			result = true;
		} else {
			HomeFragment.this.showNotify("已加载全部", false);
			if (page == 0) {
				mListView.setVisibility(View.GONE);
				enmpy.setVisibility(View.VISIBLE);
			}
			HomeFragment.this.mListView.loadDone();
			HomeFragment.this.isLoadingAll = true;
			HomeFragment.this.isLoadingMore = false;
		}
		return result;
	}

	/**
	 * The adapter is made once and then appended to, so each page adds rows after the ones already
	 * shown.
	 */
	private void setAdapter(List<MainViewResJsonObj> obj) {
		if (mAdapter == null) {
			mAdapter = new PublicAdapter(getActivity(), getFragmentManager());
			mListView.setAdapter(mAdapter);
		}
		mAdapter.add(obj);
		// The click listener is set again on every call; only the latest one is kept.
		mAdapter.setOnItemClikePosition(new PublicAdapter.OnItemClikePsotion() {

			@Override
			public void clickePostion(int arg) {
				postion = arg;
			}
		});
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Pull-to-refresh is turned off in onCreateView, so nothing calls for this.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// A second scroll to the end while a page loads is ignored until resetLoadStatus or a
		// final page clears the flag.
		if (!isLoadingMore) {
			isLoadingMore = true;
			loadData(currentPage + 1);
		}
	}

	/**
	 * One Toast and its text view are made on first use and reused for every notice; onDestroy
	 * drops both.
	 */
	Toast notify;
	TextView message;

	// success: true成功,false失败
	private void showNotify(String msg, boolean success) {
		// Nothing is shown once the fragment has no activity; success picks the success icon,
		// otherwise the failure icon.
		if (getActivity() != null) {
			if (notify == null) {
				View toastRoot = getActivity().getLayoutInflater().inflate(
						R.layout.app_msg, null);
				Toast toast = new Toast(getActivity().getApplicationContext());
				toast.setView(toastRoot);
				notify = toast;
				message = (TextView) toastRoot.findViewById(R.id.message);
			}
			message.setText(msg);
			if (success) {
				message.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_success, 0, 0, 0);
			} else {
				message.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_failed, 0, 0, 0);
			}
			notify.show();
		}
	}

}
