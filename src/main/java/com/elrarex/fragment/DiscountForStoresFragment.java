/*
 * Shows a dialog with the details of either a promotion (type FROMDETAIL, backed by a
 * DiscountSingleVO) or a coupon (type COUPON, backed by a CouponSingleItem). The details are its
 * terms, its dates and a list of stores whose phone icon opens the dialer. The caller uses the
 * constructor matching the item and calls setType before showing, because onCreateView branches on
 * type, which defaults to FROMDETAIL (0). type and both items go into the saved state and are read
 * back in onCreate, along with a fresh inflater and fragment manager, so a rebuilt dialog shows
 * the same content. Only the coupon branch offers a share button, which opens ShareFragment.
 */
package com.elrarex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarex.R;
import com.elrarex.beans.CouponSingleItem;
import com.elrarex.beans.DiscountSingleVO;
import com.elrarex.beans.SingleProductStore;
import com.elrarex.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DiscountForStoresFragment extends DialogFragment {
	/**
	 * Values for type. Any value other than these two leaves every text and list in the layout
	 * unfilled.
	 */
	public static final int FROMDETAIL = 0;
	public static final int COUPON = 1;
	private LayoutInflater mInflater;
	private StoreAdapter adapter;
	private DiscountSingleVO discount;
	public int type;
	private CouponSingleItem coupon;
	private FragmentManager mManager;
	private LinearLayout share_layout;
	private TextView canlce, share;
	private Activity mActivity;
	private String tag = getClass().getSimpleName();

	/** For the system to rebuild a shown dialog; item and type come back from the saved state. */
	public DiscountForStoresFragment() {
	}
	
	public DiscountForStoresFragment(CouponSingleItem coupon,
			Activity activity, FragmentManager manager) {
		this.coupon = coupon;
		mInflater = activity.getLayoutInflater();
		mManager = manager;
		mActivity = activity;
	}

	/**
	 * Only the inflater is kept here; mManager and mActivity stay null, and the FROMDETAIL branch
	 * uses neither.
	 */
	public DiscountForStoresFragment(DiscountSingleVO discount, Activity activity) {
		this.discount = discount;
		mInflater = activity.getLayoutInflater();
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The containsKey check tells a restore apart from a first creation, because this class's
		// onSaveInstanceState writes "type".
		if (savedInstanceState != null && savedInstanceState.containsKey("type")) {
			type = savedInstanceState.getInt("type");
			discount = (DiscountSingleVO) savedInstanceState.getSerializable("discount");
			coupon = (CouponSingleItem) savedInstanceState.getSerializable("coupon");
			// The inflater and fragment manager are not saved, so they are taken again from the
			// new activity and manager.
			mInflater = getActivity().getLayoutInflater();
			mManager = getFragmentManager();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		// Both items are saved whichever type is shown, and the one never set is saved as null.
		// putSerializable accepts them only because both item classes are Serializable.
		outState.putSerializable("discount", discount);
		outState.putSerializable("coupon", coupon);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discount_store_layout,
				container, false);

		ListView stores = (ListView) view.findViewById(R.id.discount_store);
		ImageView dism = (ImageView) view.findViewById(R.id.dismis);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);
		TextView datetime = (TextView) view.findViewById(R.id.datetime);

		share_layout = (LinearLayout) view.findViewById(R.id.share_button);

		share = (TextView) view.findViewById(R.id.share);

		canlce = (TextView) view.findViewById(R.id.canlce);

		// Making the title focusable in touch mode and requesting focus gives it the dialog's
		// initial focus.
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);
		title.requestFocus();
		final LinearLayout discount_layout = (LinearLayout) view
				.findViewById(R.id.disconst_layout11);
		dism.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		switch (type) {
		case FROMDETAIL:
			title.setText("促销详情");
			share_layout.setVisibility(View.GONE);
			content.setText(discount.getRestrictTerm());
			// The start date goes through TimeUtils.getTime, while the end date is shown exactly
			// as stored.
			datetime.setText("活动时间："
					+ TimeUtils.getTime(discount.getStartDate()) + "至"
					+ discount.getEndDate());
			// A null store list hides the list view; an empty list keeps it visible with zero
			// rows.
			if (discount.getStores() != null) {
				adapter = new StoreAdapter();
				adapter.setStores(discount.getStores());
				stores.setAdapter(adapter);
			} else {
				stores.setVisibility(View.GONE);
			}
			break;
		case COUPON:
			title.setText("优惠券详情");
			share_layout.setVisibility(View.VISIBLE);
			// With a null or empty description, the whole block holding the description and end
			// date is hidden.
			if (coupon.getCoupondesc() != null
					&& !"".equals(coupon.getCoupondesc())) {
				content.setText(coupon.getCoupondesc());
				datetime.setText("截止时间：" + coupon.getEndDate());
			}else{
				discount_layout.setVisibility(View.GONE);
			}
			if (coupon.getStores() != null) {
				adapter = new StoreAdapter();
				adapter.setStores(coupon.getStores());
				stores.setAdapter(adapter);
			} else {
				stores.setVisibility(View.GONE);
			}

			canlce.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissAllowingStateLoss();
				}
			});

			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareFragment shareDialog = new ShareFragment(coupon);
					// mManager comes from the three-argument constructor or from a restore in
					// onCreate.
					shareDialog.show(mManager, "dialog");
				}
			});
			break;
		}
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}
	
	public class StoreAdapter extends BaseAdapter {

		private List<SingleProductStore> stores;

		@Override
		public int getCount() {
			// setStores must be called before the adapter is attached; both branches of
			// onCreateView do so right after creating it.
			return stores.size();
		}

		public void setStores(List<SingleProductStore> stores) {
			this.stores = stores;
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
			final SingleProductStore item = stores.get(position);
			// Any exception while filling a row is caught here, and the row view is returned as it
			// stands at that point.
			try {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater
							.inflate(
									R.layout.fragment_discount_store_layout_item,
									parent, false);
					holder = new ViewHolder();
					holder.address = (TextView) convertView
							.findViewById(R.id.store_address);
					holder.title = (TextView) convertView
							.findViewById(R.id.store_title);
					holder.discanst = (TextView) convertView
							.findViewById(R.id.store_juli);
					holder.phone = (ImageView) convertView
							.findViewById(R.id.store_phone_icon);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(item.getSname());
				holder.address.setText(item.getSaddress());
				holder.discanst.setText(item.getSdistance());

				// A new listener is set on every bind, so a recycled row dials the store it now
				// shows rather than the one it showed before.
				holder.phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call, so no call permission is needed.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + item.getContact()));
						startActivity(intent);
					}
				});
			} catch (Exception e) {
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView address;
			TextView discanst;
			ImageView phone;
		}
	}
}
