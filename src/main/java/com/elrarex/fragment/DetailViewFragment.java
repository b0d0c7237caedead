/*
 * Builds a product detail screen from a SingleProduct passed in the fragment arguments under
 * "data". The screen has an image pager with a page indicator and a like toggle, a discount list,
 * the nearest store with an expandable list of the other stores, recommended items, and labelled
 * description rows. onCreateView reads the product once and hands it to the init methods, which
 * look up views in the inflated layout and then fill each section or hide it when its data is
 * missing. Three inner adapters turn discounts, stores and recommendations into rows, and their
 * click handlers open dialogs, the dialer, web pages or other activities. The recommendation
 * adapter and image gallery are kept in fields so that onResume can invalidate the list and
 * onDestroyView can drop both, while onResume and onPause report page start and end to Umeng
 * analytics.
 */
package com.elrarex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elrarex.R;
import com.elrarex.adapter.ImageGallery;
import com.elrarex.base.BaseApplication;
import com.elrarex.beans.DiscountSingleVO;
import com.elrarex.beans.SingleProduct;
import com.elrarex.beans.SingleProductStore;
import com.elrarex.beans.SingleRecommend;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.ui.BrandSeachActivity;
import com.elrarex.ui.ItemDetailActivity;
import com.elrarex.ui.SvipActivity;
import com.elrarex.ui.WebActivity;
import com.elrarex.utils.BitmapUtil;
import com.elrarex.utils.CollectUtils;
import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.TimeUtils;
import com.elrarex.views.CircularImage;
import com.elrarex.views.MyGridView2;
import com.elrarex.views.MyListView;
import com.elrarex.views.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DetailViewFragment extends BaseFragment {
	ViewPager mPager;

	ImageLoader imageLoader = BaseApplication.getImageLoader();

	GestureDetector gestureDetector;

	Toast notify;

	/**
	 * The product this page shows, taken from the arguments in onCreateView; every init method and
	 * most click listeners read it, and onDestroy sets it back to null.
	 */
	SingleProduct item;

	TextView message;

	/*
	 * 图片集
	 */
	private ImageGallery imageGallery;
	/*
	 * 全局变量,图片后缀
	 */
	String imgSuffix;
	/*
	 * 是否收藏
	 */
	boolean isFavorite;

	public DetailViewFragment() {

	}

	public DetailViewFragment(boolean isfromrecommend) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Works like a factory even though it is an instance method: it ignores this object and
	 * returns a new fragment whose arguments carry the product under "data", the key onCreateView
	 * reads back.
	 */
	public DetailViewFragment instance(SingleProduct detail) {
		DetailViewFragment dvf = new DetailViewFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", detail);
		dvf.setArguments(bundle);
		return dvf;
	}

	private String pid;
	private SingleProductStore nearstore;
	private LinearLayout brand_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires the "data" argument set by instance(); a fragment built through a plain
		// constructor has no arguments, so getArguments() returns null here and the cast call
		// fails.
		item = (SingleProduct) getArguments().getSerializable(
				"data");
		pid = item.getpID();
		View view = inflater.inflate(R.layout.item_detail_activity_layout,
				container, false);
		initOperationView(view);
		initVipView(view);
		initStoresView(view);
		initRecommendView(view);
		initDescriptionView(view);
		isFavorite = false;
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Recommendation list taken from the product in initRecommendView and handed to
	 * RecommendAdapter.
	 */
	public List<SingleRecommend> recommeds;
	private RecommendAdapter adapter;

	/**
	 * 初始化 推荐 控件
	 * 
	 * @param view
	 */
	private void initRecommendView(View view) {
		MyGridView2 recommend = (MyGridView2) view
				.findViewById(R.id.recommend);
		recommeds = item.getRecommends();

		// The grid gets an adapter only when there is at least one recommendation; otherwise it
		// keeps whatever adapter it had. The adapter is built once and reused until onDestroyView
		// sets the field back to null, so each new view gets a fresh one.
		if (recommeds != null && recommeds.size() > 0) {

			if (adapter == null) {
				adapter = new RecommendAdapter(recommeds, getActivity());

			}
			recommend.setAdapter(adapter);
		}

	}

	private TextView more;
	private ScrollView scorll;

	/**
	 * 初始化 购买 控件
	 * 
	 * @param view
	 */
	private void initStoresView(View view) {

		// Fills the nearest-store card from getNearestSId, builds a distance-sorted list of the
		// remaining stores behind a "more" button, and coordinates list scrolling with the outer
		// ScrollView; with no stores the whole card is hidden.
		final LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.store_layout);

		TextView store_title = (TextView) view.findViewById(R.id.store_title);
		TextView store_address = (TextView) view
				.findViewById(R.id.store_address);
		scorll = (ScrollView) view.findViewById(R.id.scrollview);

		final MyListView more_list = (MyListView) view
				.findViewById(R.id.more_store_list);
		// This local more is a LinearLayout holding the extra store list; it shadows the TextView
		// field named more that initOperationView sets.
		final LinearLayout more = (LinearLayout) view.findViewById(R.id.more_store);
		final LinearLayout more_stores = (LinearLayout) view
				.findViewById(R.id.more_store_layout);

		ImageView phoneicon = (ImageView) view
				.findViewById(R.id.store_phone_icon);

		Map<String, SingleProductStore> stores = item.getNearStores();

		TextView store_juli = (TextView) view.findViewById(R.id.store_juli);

		if (stores != null && stores.size() > 0) {

			String id = item.getNearestSId();

			// A null or empty nearest id hides only the card; the sorted list of other stores
			// below is still built from the map.
			if (id == null || "".equals(id)) {
				layout.setVisibility(View.GONE);
			} else {

				// Assumes the nearest id is a key in the map. The distance is stored as a string
				// and parsed with Double.valueOf, so a non-numeric value throws
				// NumberFormatException.
				nearstore = stores.get(id);
				store_title.setText(nearstore.getSname());
				store_address.setText("地址：" + nearstore.getSaddress());
				store_juli.setText(TimeUtils.getDistance(Double
						.valueOf(nearstore.getSdistance())));

				// No contact number means the dial icon is hidden; the click listener set below
				// checks the same condition again.
				if (nearstore.getContact() == null) {
					phoneicon.setVisibility(View.GONE);
				}

			}

			// The map values are copied into a list so they can be sorted; the map's own iteration
			// order is not relied on.
			storelist = new ArrayList<SingleProductStore>();
			Iterator<Map.Entry<String, SingleProductStore>> iter = stores
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, SingleProductStore> entry = iter.next();
				storelist.add(entry.getValue());

			}
			// Sorts ascending by the distance string parsed as a float, for example "1.2", "0.4",
			// "3" become 0.4, 1.2, 3.
			Collections.sort(storelist, new Comparator<SingleProductStore>() {

				@Override
				public int compare(SingleProductStore lhs,
						SingleProductStore rhs) {
					return Float.compare(Float.valueOf(lhs.getSdistance()),
							Float.valueOf(rhs.getSdistance()));
				}
			});

			// Show animation slides the panel down from one full height above its place to its
			// place over 500 ms; the hide animation below does the reverse, sliding from its place
			// up by one height.
			final TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
					0.0f);
			mShowAction.setDuration(500);
			final TranslateAnimation mHiddenAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1f);
			mHiddenAction.setDuration(500);
			// 最近的门店已在上方单独显示
			storelist.remove(0);
			// storelist now holds every store except the one with the shortest distance, so
			// distances 0.4, 1.2 and 3 leave rows for 1.2 and 3.
			StoreAdapter adapter = new StoreAdapter(storelist, getActivity());
			more_list.setAdapter(adapter);
			// Reveals the extra store list and hides the button that opened it. The isShown guard
			// makes this happen only once, since nothing hides the list again.
			more_stores.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!more.isShown()) {
						more.setAnimation(mShowAction);
						more.setVisibility(View.VISIBLE);
						more_stores.setAnimation(mHiddenAction);
						more_stores.setVisibility(View.GONE);
					}
				}
			});
			more_list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView listView, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// When the last visible row is also the last item and both edge rows exist,
					// the outer ScrollView is allowed to intercept touches again once the list's
					// bottom or top lines up with its last or first row, so scrolling passes back
					// to the page. If no child views exist, the ScrollView is told not to
					// intercept.
					int lastItem = firstVisibleItem + visibleItemCount;

					if (lastItem == totalItemCount) {
						View lastItemView = more_list.getChildAt(more_list
								.getChildCount() - 1);
						View firstItemView = more_list.getChildAt(0);
						if (lastItemView != null && firstItemView != null) {
							if (listView.getBottom() == lastItemView
									.getBottom()) {
								scorll.requestDisallowInterceptTouchEvent(false);

							} else if (listView.getTop() == firstItemView
									.getTop()) {
								scorll.requestDisallowInterceptTouchEvent(false);
							}
						} else {
							scorll.requestDisallowInterceptTouchEvent(true);
						}
					}
				}

				@Override
				public void onScrollStateChanged(final AbsListView listview,
						int scrollState) {
					// The same edge test runs when the scroll state changes, so reaching either
					// end of the list releases the touch hand-off to the outer ScrollView.
					View lastItemView = more_list.getChildAt(more_list
							.getChildCount() - 1);
					View firstItemView = more_list.getChildAt(0);
					if (more_list.getBottom() == lastItemView.getBottom()) {
						scorll.requestDisallowInterceptTouchEvent(false);

					} else if (more_list.getTop() == firstItemView.getTop()) {
						scorll.requestDisallowInterceptTouchEvent(false);
					}

				}
			});

			ImageView phone = (ImageView) view
					.findViewById(R.id.store_phone_icon);
			// Opens the dialer prefilled with the nearest store's number, looked up again through
			// getNearestSId; ACTION_DIAL shows the number and does not place the call.
			phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (nearstore != null && nearstore.getContact() != null) {
						Intent intent = new Intent(
								Intent.ACTION_DIAL,
								Uri.parse("tel:"
										+ item.getNearStores()
												.get(item.getNearestSId())
												.getContact()));
						startActivity(intent);
					}
				}
			});

		} else {

			// A null or empty store map hides the whole store card, and no listeners are attached.
			layout.setVisibility(View.GONE);
		}

	}

	private List<SingleProductStore> storelist;
	private ListView vip_list;

	/**
	 * Builds the discount list. It starts at one entry before the first non-zero type, sorts the
	 * entries by type with the highest first, drops type-1 entries that have no description, and
	 * passes every type-0 entry as the coupon set. When there are no discounts it hides the
	 * brand_layout section.
	 */
	private void initVipView(View view) {

		if (item.getDiscounts() != null && item.getDiscounts().size() > 0) {
			int index = 0;
			List<DiscountSingleVO> vos = item.getDiscounts();

			// index ends at the first entry whose type is not 0, or stays 0 when that entry is
			// first or when every entry is type 0.
			for (int i = 0; i < vos.size(); i++) {

				if (vos.get(i).getType() != 0) {

					index = i;
					break;
				}

			}
			// Example: types [0,0,1,2] give index 2, so the sublist starts at 1 and covers
			// [0,1,2], keeping one type-0 entry to become the coupon row. This is a subList view,
			// so the sort and removals below change the product's own discount list.
			List<DiscountSingleVO> newvos = vos.subList(index == 0 ? 0 : index - 1,
					vos.size());

			// Coupons are collected from the full list before the sort, so they keep their
			// original order; the coupon row and CouponDialogFragment use this list.
			List<DiscountSingleVO> coupons = new ArrayList<DiscountSingleVO>();
			for (int i = 0; i < item.getDiscounts().size(); i++) {

				if ((item.getDiscounts().get(i)).getType() == 0) {
					coupons.add(item.getDiscounts().get(i));
				}
			}

			// Compares the types as strings in reverse order, so [0,1,2] becomes [2,1,0]: the
			// type-2 rows come first and the coupon row comes last.
			Collections.sort(newvos, new Comparator<DiscountSingleVO>() {

				@Override
				public int compare(DiscountSingleVO lhs, DiscountSingleVO rhs) {

					return String.valueOf(rhs.getType()).compareTo(
							String.valueOf(lhs.getType()));

				}

			});
			if (newvos != null) {

				// Removes type-1 entries whose description is null or empty. The i-- makes the
				// loop check the element that shifted into slot i, so two such entries in a row
				// are both removed.
				for (int i = 0; i < newvos.size(); i++) {

					if (newvos.get(i).getType() == 1
							&& (newvos.get(i).getDescription() == null || "".equals(newvos
									.get(i).getDescription()))) {
						newvos.remove(i);
						i--;
					}

				}
			}

			// The adapter gets the activity's support FragmentManager so that row clicks can show
			// dialogs above the host activity.
			VipListAdapter adapter = new VipListAdapter(newvos, getActivity(),
					coupons, getActivity().getSupportFragmentManager());
			vip_list = (ListView) view.findViewById(R.id.vip_list);
			vip_list.setAdapter(adapter);
		} else {

			brand_layout = (LinearLayout) view.findViewById(R.id.brand_layout);
			brand_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Class name used as the Umeng page name, so the onPageStart and onPageEnd calls pair up.
	 */
	private String tag = this.getClass().getSimpleName();

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(tag);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(tag);
		// Makes the recommendation grid rebuild its rows on every resume. The field adapter here
		// is the RecommendAdapter, not the local store or discount adapters.
		if (adapter != null) {

			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * 同步后台数据
	 * 
	 * @param favorite
	 */
	private void syncFavoriteEvent(boolean favorite) {
		// Does nothing when the fragment is not attached to an activity. It sends the product id,
		// an empty userId and the device IMEI, and favorite chooses which of the two request
		// targets is called. A null is passed as the third argument.
		Activity act = getActivity();
		if (act != null) {
			RequestParams params = new RequestParams();
			params.put("id", item.getpID());
			params.put("userId", "");
			params.put("handsetId", DeviceInfo.instance(act).imei);
			if (favorite) {
				AFHttpClient.get("url", params, null);
			} else {
				AFHttpClient.get("取消收藏Url", params, null);
			}
		}
	}

	/**
	 * 初始化 描述 view
	 * 
	 * @param view
	 */
	private void initDescriptionView(View view) {
		// Each row is built the same way: a label colored with detail_page_oprice is set first,
		// then the value is appended, or the row is hidden when the value is missing.
		SingleProduct data = item;
		TextView descView = (TextView) view.findViewById(R.id.title);
		descView.setText(data.getpName());
		SpannableString span = new SpannableString("尺        码：");
		span = new SpannableString("可选颜色：");
		span.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.detail_page_oprice)), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView colorview = (TextView) view.findViewById(R.id.colors);
		colorview.setText(span);
		List<String> colors = data.getColors();
		// Colors are joined with " , ", so ["red","black"] displays as the label followed by "red
		// , black"; an empty or null list hides the row.
		if (colors != null && colors.size() > 0) {
			for (int i = 0; i < colors.size(); i++) {
				if (i == colors.size() - 1) {
					colorview.append(data.getColors().get(i));
				} else {
					colorview.append(data.getColors().get(i) + " , ");
				}
			}
		} else {
			colorview.setVisibility(View.GONE);
		}
		span = new SpannableString("库        存：");
		span.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.detail_page_oprice)), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView kucunview = (TextView) view.findViewById(R.id.kucun);
		kucunview.setText(span);
		// Stock is shown only when it is positive; a count of 0 hides the row rather than showing
		// 0.
		if (data.getRemainNum() > 0) {
			kucunview.append(data.getRemainNum() + "");
		} else {
			kucunview.setVisibility(View.GONE);
		}
		span = new SpannableString("面        料：");
		span.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.detail_page_oprice)), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView mianliaoview = (TextView) view.findViewById(R.id.material);
		mianliaoview.setText(span);
		// The fabric row is hidden when the product has no fabric.
		if (data.getFabrics() != null) {
			mianliaoview.append(data.getFabrics());
		} else {
			mianliaoview.setVisibility(View.GONE);
		}
		span = new SpannableString("款        式：");
		span.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.detail_page_oprice)), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView kuanshiview = (TextView) view.findViewById(R.id.kuanshi);
		kuanshiview.setText(span);
		// Model, fashion and description rows are hidden on null or empty strings, while the
		// fabric row above is hidden only on null.
		if (data.getModel() != null && !data.getModel().isEmpty()) {
			kuanshiview.append(data.getModel());
		} else {
			kuanshiview.setVisibility(View.GONE);
		}
		span = new SpannableString("流行元素：");
		span.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.detail_page_oprice)), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView liuxingview = (TextView) view.findViewById(R.id.liuxing);
		liuxingview.setText(span);
		if (data.getFashion() != null && !data.getFashion().isEmpty()) {
			liuxingview.append(data.getFashion());
		} else {
			liuxingview.setVisibility(View.GONE);
		}
		span = new SpannableString("宝贝描述：");
		span.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.detail_page_oprice)), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView banxingview = (TextView) view.findViewById(R.id.banxing);
		banxingview.setText(span);
		if (data.getpDesc() != null && !data.getpDesc().isEmpty()) {
			banxingview.append(data.getpDesc());
		} else {
			banxingview.setVisibility(View.GONE);
		}
		TextView price = (TextView) view.findViewById(R.id.price);
		TextPaint tp = price.getPaint();
		tp.setFakeBoldText(true);
		TextView textView = (TextView) view.findViewById(R.id.ori_price);
		// With a positive discount price, the large price shows the discount and ori_price shows
		// the tag price with a "吊牌价：" prefix. Otherwise only the original price is shown and
		// ori_price is meant to be hidden.
		if (data.getDiscountPrice() > 0) {
			if (!textView.isShown()) {
				textView.setVisibility(View.VISIBLE);
			}
			price.setText("¥" + data.getDiscountPrice());
			textView.setText("吊牌价：" + "¥" + data.getOriginPrice());
		} else {
			if (textView.isShown()) {
				textView.setVisibility(View.GONE);
			}
			price.setText("¥" + data.getOriginPrice());
		}

	}

	/**
	 * 初始化 商品图片展示 & 收藏 控件
	 * 
	 * @param view
	 */
	private void initOperationView(View view) {
		// Sets up the image pager and page indicator, the like toggle, the after-sale policy
		// dialog, the brand link and store count, and the brand logo.
		mPager = (ViewPager) view.findViewById(R.id.pager);

		mPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.view_pager_margin));
		PageIndicator mIndicator = (PageIndicator) view
				.findViewById(R.id.indicator);
		like_button = (ToggleButton) view.findViewById(R.id.like);
		// The saved like state is applied before the listener is attached, so this initial
		// setChecked does not send a collect request.
		if (item.isLiked()) {

			like_button.setChecked(true);
		}
		like_button
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// When CollectUtils' checkIsLogin returns true, the toggle is forced back
						// to unchecked. Otherwise the new state is sent through Collect with the
						// product id, true for checked and false for unchecked.
						if (CollectUtils
								.getInstenc(getActivity(), null)
								.checkIsLogin()) {

							like_button.setChecked(false);
						} else {
							if (isChecked) {

								CollectUtils.getInstenc(getActivity(),
										like_button).Collect(true,
										item.getpID());
							} else {
								CollectUtils.getInstenc(getActivity(),
										like_button).Collect(false,
										item.getpID());
							}
						}

					}
				});

		// The gallery adapter is created once and otherwise just given the new image paths. It
		// uses the child fragment manager because its pages are nested in this fragment.
		if (imageGallery == null) {

			imageGallery = new ImageGallery(getChildFragmentManager(),
					item.getImagepaths(), getActivity());

		} else {

			imageGallery.setUrls(item.getImagepaths());
		}
		mPager.setAdapter(imageGallery);

		gestureDetector = new GestureDetector(getActivity(),
				new TapGestureListener());
		mIndicator.setViewPager(mPager);
		// Each touch is fed to the gesture detector so that a single tap opens the viewer.
		// Returning false leaves the event to the pager, so swiping still works.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
		// Keeps three pages on each side of the current one alive, so nearby images are not
		// rebuilt while swiping.
		mPager.setOffscreenPageLimit(3);

		more = (TextView) view.findViewById(R.id.look_more);
		// Shows a confirm-only dialog with the product's after-sale text, or a fallback message
		// when that text is null or empty; confirming dismisses it.
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prom = new PromptFragment(getActivity()
						.getSupportFragmentManager());
				prom.builder.title = "退货政策";
				if (item.getPostsale() == null
						|| "".equals(item.getPostsale())) {

					prom.builder.content = "暂无售后信息，具体政策请于商家联系";
				} else {
					prom.builder.content = item.getPostsale();
				}
				prom.builder.isOnlyConfirm = true;
				prom.builder.confirmtext = "我知道了";
				prom.setOnDialogItemClike(new PromptFragment.OnDialogItemClikListener() {

					@Override
					public void DialogItemClik(boolean isConfirm) {
						if (isConfirm) {
							prom.dismiss();
						}
					}
				});
				prom.show(getActivity().getSupportFragmentManager(), "");
			}
		});

		TextView brand = (TextView) view.findViewById(R.id.go_brand);
		// Opens brand search, passing the product's brand name as the "brandname" extra.
		brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						BrandSeachActivity.class);
				intent.putExtra("brandname", item.getBrandName());
				startActivity(intent);
			}
		});

		TextView brand_stores = (TextView) view
				.findViewById(R.id.detail_brand_kucun);
		// Any exception, such as a null store map, is swallowed and leaves the text as the layout
		// set it.
		try {
			brand_stores.setText("附近共有" + item.getNearStores().size()
					+ "家店铺");
		} catch (Exception e) {

		}
		CircularImage logo = (CircularImage) view
				.findViewById(R.id.detail_brand_logo);
		TextView brandname = (TextView) view
				.findViewById(R.id.detail_brand_name);

		brandname.setText(item.getBrandName());
		// The loader is configured before each display call; RecommendAdapter does the same before
		// loading each row image.
		BitmapUtil.initImageLoaderConfig(imageLoader, getActivity());

		imageLoader.displayImage(item.getLogopath(), logo,
				BitmapUtil.getImageLoaderOptions());
	}

	private TextView favoriteBtn;
	private PromptFragment prom;
	private ToggleButton like_button;

	@Override
	public void onDestroyView() {

		// Drops the gallery and the recommendation adapter so that the next onCreateView builds
		// fresh ones for the new view instead of reusing ones tied to the old view.
		Log.d("aaaaaaaaa", getClass().getName() + " destroy method !111111111111");
		imageGallery = null;
		adapter = null;
		System.gc();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the product, the gesture detector and the cached toast, so nothing should read
		// them after the fragment is destroyed.
		item = null;
		gestureDetector = null;
		notify = null;
		message = null;
	}

	private void showNotify(String msg, boolean success) {
		// The toast and its message view are inflated once and cached in notify and message; later
		// calls only change the text and the left icon, which shows success or failure.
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

	/**
	 * A single tap on the gallery opens ImageViewer with a copy of all image paths, passes
	 * the page the picture pager shows as "offset", and plays the slide animations.
	 */
	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Intent intent = new Intent(getActivity(), ImageViewer.class);

			ArrayList<String> images = new ArrayList<String>();
			for (String url : item.getImagepaths()) {

				images.add(url);
			}
			intent.putStringArrayListExtra("imgs", images);
			// The current page is also stored in the position field, and the viewer opens at that
			// page.
			position = mPager.getCurrentItem();
			intent.putExtra("offset", position);
			startActivity(intent);

			getActivity()
					.overridePendingTransition(R.anim.slide_fade_in,
							R.anim.slide_stay);
			return true;
		}
	}

	int position;

	/**
	 * Grid adapter for recommended products. Each cell shows a title, a bold price, a
	 * struck-through original price when there is a discount, and an image, and tapping a cell
	 * opens that product's detail activity.
	 */
	class RecommendAdapter extends BaseAdapter {

		private List<SingleRecommend> res;
		private LayoutInflater mInflater;
		ImageLoader imageloader = BaseApplication.getImageLoader();
		private Activity activity;

		public RecommendAdapter(List<SingleRecommend> res, Activity activity) {
			this.res = res;
			mInflater = activity.getLayoutInflater();
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return res.size();
		}

		@Override
		public Object getItem(int position) {
			return res.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This local item is the recommendation at this position and shadows the fragment's
			// product field; the click listener below reads this one.
			final SingleRecommend item = res.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recommend_item_layout,
						parent, false);
				holder = new ViewHolder();
				holder.price = (TextView) convertView
						.findViewById(R.id.recommend_price);
				holder.title = (TextView) convertView
						.findViewById(R.id.recommend_title);
				holder.image = (ImageView) convertView
						.findViewById(R.id.recommend_image);
				holder.oprice = (TextView) convertView
						.findViewById(R.id.recommend_oprice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(item.getResTitle());
			TextPaint pricePaint = holder.price.getPaint();
			pricePaint.setFakeBoldText(true);

			// Visibility is set again on each call because a recycled cell may come from a
			// discounted or an undiscounted product; the price text likewise depends only on this
			// position's data.
			if (item.getDiscountPrice() > 0) {

				if (!holder.oprice.isShown()) {
					holder.oprice.setVisibility(View.VISIBLE);
				}
				holder.price.setText("¥" + item.getDiscountPrice());
				holder.oprice.setText("¥" + item.getOriginPrice());
			} else {
				if (holder.oprice.isShown()) {
					holder.oprice.setVisibility(View.GONE);
				}
				holder.price.setText("¥" + item.getOriginPrice());
			}

			TextPaint originalPricePaint = holder.oprice.getPaint();
			originalPricePaint.setFakeBoldText(true);
			originalPricePaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
			BitmapUtil.initImageLoaderConfig(imageloader, activity);
			imageloader.displayImage(item.getImagepath(), holder.image,
					BitmapUtil.getImageLoaderOptions());
			// Opens ItemDetailActivity with the recommendation's id as "pid" and its title as
			// "name".
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String resid = item.getResID();
					Intent intent = new Intent(activity,
							ItemDetailActivity.class);
					intent.putExtra("pid", resid);
					intent.putExtra("name", item.getResTitle());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {

			TextView title;
			TextView price;
			TextView oprice;
			ImageView image;
		}

	}

	/**
	 * 优惠列表
	 * 
	 */
	class VipListAdapter extends BaseAdapter {

		/**
		 * Rows come from the filtered and sorted sublist built in initVipView; the type of each
		 * entry picks among three row layouts.
		 */
		private List<DiscountSingleVO> disconuts;
		private LayoutInflater mInflater;
		public List<DiscountSingleVO> coupons;
		public Activity activity;
		public FragmentManager fm;

		public VipListAdapter(List<DiscountSingleVO> disconuts,
				Activity activity, List<DiscountSingleVO> coupons, FragmentManager fm) {
			this.disconuts = disconuts;
			mInflater = activity.getLayoutInflater();
			this.coupons = coupons;
			this.activity = activity;
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return disconuts.size();
		}

		@Override
		public Object getItem(int position) {
			return disconuts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DiscountSingleVO item = disconuts.get(position);
			CouponHolder couponHolder = null;
			ViewHolder holder = null;
			SvipHolder svipholder = null;
			int size = 0;
			// Type 0 is the coupon summary row, type 1 a discount with a description and an
			// optional link or terms, and type 2 a membership rate row; any other type returns
			// convertView as it was passed in.
			switch (item.getType()) {
			case 0:

				// A recycled view is reused only when its id matches this row kind's layout root
				// id; otherwise a new row is inflated, so rows of different kinds never share
				// holders.
				if (convertView != null
						&& convertView.getId() == R.id.coupon) {
					couponHolder = (CouponHolder) convertView.getTag();
				} else {

					convertView = mInflater.inflate(
							R.layout.vip_template1_layout, parent, false);
					couponHolder = new CouponHolder();
					couponHolder.price = (TextView) convertView
							.findViewById(R.id.favorable_oprice2);
					couponHolder.zhe = (TextView) convertView
							.findViewById(R.id.favorable_jian2);
					couponHolder.coupon = (TextView) convertView
							.findViewById(R.id.favorable_jian3);
					convertView.setTag(couponHolder);
				}

				// Shows the face values of the first one to three coupons, cut to whole yuan: 20.5
				// shows as "20元券". The row exists only when coupons has at least one entry.
				size = coupons.size();
				if (size == 1) {
					couponHolder.price.setVisibility(View.VISIBLE);
					couponHolder.zhe.setVisibility(View.GONE);
					couponHolder.coupon.setVisibility(View.GONE);
					couponHolder.price.setText((int) coupons.get(0)
							.getFacevalue() + "元券");
				} else if (size == 2) {
					couponHolder.price.setVisibility(View.VISIBLE);
					couponHolder.zhe.setVisibility(View.VISIBLE);
					couponHolder.coupon.setVisibility(View.GONE);
					couponHolder.price.setText((int) coupons.get(0)
							.getFacevalue() + "元券");
					couponHolder.zhe.setText((int) coupons.get(1)
							.getFacevalue() + "元券");

				} else if (size >= 3) {
					couponHolder.price.setVisibility(View.VISIBLE);
					couponHolder.zhe.setVisibility(View.VISIBLE);
					couponHolder.coupon.setVisibility(View.VISIBLE);
					couponHolder.price.setText((int) coupons.get(0)
							.getFacevalue() + "元券");
					couponHolder.zhe.setText((int) coupons.get(1)
							.getFacevalue() + "元券");
					couponHolder.coupon.setText((int) coupons.get(2)
							.getFacevalue() + "元券");

				}
				// Tapping the row opens CouponDialogFragment with the full coupon list, which can
				// hold more than the three values shown in the row.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CouponDialogFragment dialog = new CouponDialogFragment(
								coupons, activity);
						dialog.show(fm, "");

					}
				});

				break;
			case 1:

				if (convertView != null
						&& convertView.getId() == R.id.discounts) {
					holder = (ViewHolder) convertView.getTag();
				} else {

					convertView = mInflater.inflate(
							R.layout.detail_vip_item_layout, parent, false);
					holder = new ViewHolder();
					holder.title = (TextView) convertView
							.findViewById(R.id.favorable_tp2);
					holder.price = (TextView) convertView
							.findViewById(R.id.favorable_oprice2);
					holder.zhe = (TextView) convertView
							.findViewById(R.id.favorable_jian2);
					holder.jianprice = (TextView) convertView
							.findViewById(R.id.favorable_jian_price2);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.icon2);
					holder.more = (ImageView) convertView
							.findViewById(R.id.more);
					convertView.setTag(holder);
				}
				// The more arrow is hidden when the entry has neither a URL nor restriction terms,
				// since the click would then have nothing to open.
				if ((item.getUrl() == null || "".equals(item.getUrl()))
						&& (item.getRestrictTerm() == null || ""
								.equals(item.getRestrictTerm()))) {
					holder.more.setVisibility(View.GONE);
				}
				// Icon and title are set only for a non-empty description; the filter in
				// initVipView removes type-1 entries without one.
				if (item.getDescription() != null
						&& !"".equals(item.getDescription())) {
					holder.icon.setImageResource(R.drawable.zhe);
					holder.title.setText(item.getDescription());
				}
				// A final copy of the holder, so the click listener can still reach the row's
				// arrow after getView returns.
				final ViewHolder holder1 = holder;
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click first tries the URL in WebActivity, then the restriction terms
						// in a DiscountForStoresFragment dialog marked FROMDETAIL; with neither,
						// it hides the arrow.
						if (item.getUrl() != null && !"".equals(item.getUrl())) {

							WebActivity.invoke(getActivity(), item.getUrl(),
									"活动");
						} else if (item.getRestrictTerm() != null
								&& !"".equals(item.getRestrictTerm())) {

							DiscountForStoresFragment shareDialog = new DiscountForStoresFragment(
									item, activity);
							shareDialog.setType(DiscountForStoresFragment.FROMDETAIL);
							shareDialog
									.show(getActivity()
											.getSupportFragmentManager(),
											"dialgo");

						} else {
							holder1.more.setVisibility(View.GONE);
						}

					}
				});

				break;
			case 2:

				if (convertView != null
						&& convertView.getId() == R.id.vip) {
					svipholder = (SvipHolder) convertView.getTag();
				} else {

					convertView = mInflater.inflate(
							R.layout.vip_template2_layout, parent, false);
					svipholder = new SvipHolder();
					svipholder.title = (TextView) convertView
							.findViewById(R.id.favorable_tp2);
					svipholder.price = (TextView) convertView
							.findViewById(R.id.favorable_oprice2);
					svipholder.zhe = (TextView) convertView
							.findViewById(R.id.favorable_jian2);
					svipholder.jianprice = (TextView) convertView
							.findViewById(R.id.favorable_jian_price2);
					svipholder.icon = (ImageView) convertView
							.findViewById(R.id.icon2);
					svipholder.more = (ImageView) convertView
							.findViewById(R.id.more1);
					convertView.setTag(svipholder);
				}

				// The arrow is shown only when restriction terms exist, and those terms are what a
				// click on this row opens.
				if (item.getRestrictTerm() == null
						|| "".equals(item.getRestrictTerm())) {
					svipholder.more.setVisibility(View.GONE);
				}

				// With terms present, a rate of 0 or less shows "折上" and a positive rate shows its
				// integer part. The check below then overwrites any positive rate with the full
				// value, so 8.5 ends up as "8.5" whether or not there are terms.
				if (item.getRestrictTerm() != null
						&& !"".equals(item.getRestrictTerm())) {
					svipholder.price.setVisibility(View.VISIBLE);
					if (item.getDisRate() <= 0) {

						svipholder.price.setText("折上");

					} else
						svipholder.price.setText((int) item.getDisRate() + "");
				}
				if (item.getDisRate() > 0) {
					svipholder.price.setText(item.getDisRate() + "");

				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens SvipActivity with the restriction terms as "content"; a row
						// without terms ignores clicks.
						if (item.getRestrictTerm() != null
								&& !"".equals(item.getRestrictTerm())) {
							Intent intent = new Intent(getActivity(),
									SvipActivity.class);
							intent.putExtra("content", item.getRestrictTerm());
							startActivity(intent);
						}
					}
				});

				break;

			default:
				break;
			}

			return convertView;
		}

		class ViewHolder {

			TextView title;
			TextView price;
			TextView zhe;
			ImageView icon;
			ImageView more;
			TextView jianprice;
		}

		class CouponHolder {

			TextView price;
			TextView coupon;
			TextView zhe;
		}
		
		class SvipHolder {

			TextView title;
			TextView price;
			TextView zhe;
			ImageView icon;
			ImageView more;
			TextView jianprice;
		}

	}

	class StoreAdapter extends BaseAdapter {

		/**
		 * The other stores list from initStoresView, already sorted by distance and without the
		 * shortest-distance entry.
		 */
		private List<SingleProductStore> stores;
		private LayoutInflater mInflater;

		public StoreAdapter(List<SingleProductStore> stores, Activity activity) {
			this.stores = stores;
			mInflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return stores.size();
		}

		@Override
		public Object getItem(int position) {
			return stores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This local item is the store for this row and shadows the fragment's product field;
			// the dial listener reads this store's contact.
			final SingleProductStore item = stores.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.fragment_discount_store_layout_item, parent,
						false);
				holder = new ViewHolder();
				holder.address = (TextView) convertView
						.findViewById(R.id.store_address);
				holder.title = (TextView) convertView
						.findViewById(R.id.store_title);
				holder.discontans = (TextView) convertView
						.findViewById(R.id.store_juli);

				holder.phone = (ImageView) convertView
						.findViewById(R.id.store_phone_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set for this position's store on every call, as a recycled row was built for another.
			holder.phone.setVisibility(item.getContact() == null ? View.GONE : View.VISIBLE);
			// A new listener is attached on every call so that a recycled row dials the store now
			// shown, not the one it was first built for.
			holder.phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.getContact() != null) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + item.getContact()));
						startActivity(intent);
					}
				}
			});
			holder.title.setText(item.getSname());

			holder.address.setText(item.getSaddress());

			// The distance string is parsed with Double.valueOf, so a non-numeric value throws
			// NumberFormatException while the list draws.
			holder.discontans.setText(TimeUtils.getDistance(Double.valueOf(item
					.getSdistance())));

			return convertView;
		}

		class ViewHolder {

			TextView title;
			TextView address;
			TextView discontans;

			ImageView phone;
		}
	}

}
