/*
 * Shows an order form for one product over the current screen. The form has the price, the first
 * image, the nearest store's address, a phone number filled from the locally stored user, radio
 * grids of sizes and colors, and a list of nearby stores. onCreateView builds these parts one
 * after another, and each init step catches every exception, so bad or missing product data only
 * leaves that part blank. Picks are kept in selectedColor, selectedSize and storeid and change
 * through the selection callbacks, which rewrite the labels via changeText. onDestroyView hands
 * the picks, the phone text and a closed flag to the OnOrderSelectedListener.
 */
package com.elrarex.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarex.R;
import com.elrarex.beans.DiscountSingleVO;
import com.elrarex.beans.SingleProduct;
import com.elrarex.beans.SingleProductStore;
import com.elrarex.beans.StoreIsUse;
import com.elrarex.beans.User;
import com.elrarex.db.DBManager;
import com.elrarex.utils.LoginVerification;
import com.elrarex.utils.SharedPreferencesUtils;
import com.elrarex.utils.TimeUtils;
import com.elrarex.views.MyListView;
import com.elrarex.views.MyRadioGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements OnClickListener so onClick can handle the phone edit and done buttons.
 */
public class OrderDetailFragment extends BaseFragment implements OnClickListener {
	private LayoutInflater inflater;
	private RadioButton button, button1;
	private MyRadioGroup group, groupsize;
	private TextView address, color, sizeview;
	private boolean closed = false;
	/**
	 * One row per nearby store, nearest first; a position in the store list view indexes this list
	 * directly.
	 */
	private List<StoreIsUse> list;
	private DBManager manager;
	private ImageView bt, bt_done;
	private EditText phone;
	private SharedPreferencesUtils utils;
	/**
	 * Store lists taken from the product's discounts of type 0, 1 and 2; each stays null if no
	 * discount of that type exists, and the row flag loops skip it then.
	 */
	private List<SingleProductStore> couponStores, discountStores, svipStores;
	private StoreAdapter adapter;
	private List<SingleProductStore> storelist;
	/**
	 * storeid starts as the nearest store's id from initProductDetailView and changes when a store
	 * row is tapped.
	 */
	private String selectedColor, selectedSize, storeid;
	private SingleProduct product;
	/**
	 * Set by the constructor with arguments; a fragment the system rebuilds has none.
	 */
	private OnOrderSelectedListener listenr;
	/**
	 * Set through setIsOrderBuy; onDestroyView uses it to decide the closed flag.
	 */
	private boolean isOrderBuy = false;

	public OrderDetailFragment() {
	}

	/**
	 * Only this constructor sets the listener and picOptions. The options cache images in memory
	 * and on disc, decode ARGB_8888 and downsample by powers of two.
	 */
	public OrderDetailFragment(SingleProduct product,
			OnOrderSelectedListener listner) {
		super();
		this.product = product;
		this.isOrderBuy = isOrderBuy;
		this.listenr = listner;

		picOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	/**
	 * Every init step reads product. If it is still null when the view is built, each step throws,
	 * the exception is caught, and that part is left empty.
	 */
	public void setProduct(SingleProduct product) {
		this.product = product;
	}

	public void setIsOrderBuy(boolean orderbuy) {
		this.isOrderBuy = orderbuy;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These helpers are made for each view; manager is closed again in onDestroyView.
		utils = new SharedPreferencesUtils(getActivity());
		manager = new DBManager(getActivity());
		View view = inflater.inflate(R.layout.fragment_order_detail_layout,
				container, false);
		// The activity's inflater is kept for the size and color radio buttons, which are inflated
		// with no parent.
		this.inflater = getActivity().getLayoutInflater();
		ImageView dism = (ImageView) view.findViewById(R.id.dismis);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);

		initProductDetailView(view);
		initPhoneView(view);
		initSelectSizeView(view);
		initSelectColorView(view);
		initSelectStoreView(view);
		// Swallow taps so they do not reach views below
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		dism.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks a close-button dismissal. onDestroyView passes it to the listener as
				// closed.
				closed = true;
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		return view;
	}

	private void initPhoneView(View view) {
		try {
			phone = (EditText) view.findViewById(R.id.me_phone);
			User user = manager.getUserForDB(utils.getUserId());
			if (user != null)
				phone.setText(user.getPhone() == null ? "" : user.getPhone());
			else
				phone.setText("");
		} catch (Exception e) {

		}
	}

	/**
	 * Copies nearStores into storelist and sorts it by distance. It then collects the store lists
	 * of each discount type and builds one StoreIsUse row per store with its flags set. The row
	 * whose id equals getNearestSId is remembered for the first highlight.
	 */
	private void initSelectStoreView(View view) {
		try {
			MyListView listview = (MyListView) view
					.findViewById(R.id.store_listview);
			// A tap makes that store the chosen one: it updates storeid, rewrites the address
			// label and moves the highlight to the tapped row.
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					storeid = list.get(position).getStore().getStoreID();
					changeText(address, list.get(position).getStore()
							.getSaddress(), "地址：");
					address.invalidate();
					adapter.setItem(position);
					adapter.notifyDataSetChanged();
				}
			});
			// A null map is treated as empty, giving an empty store list.
			Map<String, SingleProductStore> stores = product.getNearStores();
			list = new ArrayList<StoreIsUse>();
			if (stores == null) {
				stores = new HashMap<String, SingleProductStore>();
			}
			storelist = new ArrayList<SingleProductStore>();

			Iterator<Entry<String, SingleProductStore>> iter = stores
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, SingleProductStore> entry = iter.next();
				storelist.add(entry.getValue());
			}

			// Sorts ascending by distance, so a store at 0.8 comes before one at 1.5.
			Collections.sort(storelist, new Comparator<SingleProductStore>() {
				public int compare(SingleProductStore lhs, SingleProductStore rhs) {
					return Float.compare(Float.valueOf(lhs.getSdistance()),
							Float.valueOf(rhs.getSdistance()));
				}
			});
			List<DiscountSingleVO> discount = product.getDiscounts();
			if (discount == null) {
				discount = new ArrayList<DiscountSingleVO>();
			}
			// If two discounts share a type, the later one's store list replaces the earlier
			// one's.
			for (DiscountSingleVO vo : discount) {
				switch (vo.getType()) {
				case 0:
					couponStores = vo.getStores();
					if (couponStores == null) {
						couponStores = new ArrayList<SingleProductStore>();
					}
					break;
				case 1:
					discountStores = vo.getStores();
					if (discountStores == null) {
						discountStores = new ArrayList<SingleProductStore>();
					}
					break;
				case 2:
					svipStores = vo.getStores();
					if (svipStores == null) {
						svipStores = new ArrayList<SingleProductStore>();
					}
					break;
				default:
					break;
				}
			}
			// Index of the nearest store after sorting, used as the initial highlight. It stays 0
			// when no id matches.
			int nearestIndex = 0;
			for (int j = 0; j < storelist.size(); j++) {
				SingleProductStore st = storelist.get(j);
				StoreIsUse storeRow = new StoreIsUse();
				if (product.getNearestSId().equalsIgnoreCase(st.getStoreID())) {
					nearestIndex = j;
				}
				// Ids are compared ignoring case. Type 0 stores set issub, which shows the
				// isdiscount icon; type 1 sets isvip and type 2 sets isv.
				if (couponStores != null) {
					for (int i = 0; i < couponStores.size(); i++) {
						if (st.getStoreID().equalsIgnoreCase(
								couponStores.get(i).getStoreID()))
							storeRow.setIssub(true);
					}
				}
				if (discountStores != null) {
					for (int i = 0; i < discountStores.size(); i++) {
						if (st.getStoreID().equalsIgnoreCase(
								discountStores.get(i).getStoreID()))
							storeRow.setIsvip(true);
					}
				}
				if (svipStores != null) {
					for (int i = 0; i < svipStores.size(); i++) {
						if (st.getStoreID().equalsIgnoreCase(
								svipStores.get(i).getStoreID()))
							storeRow.setIsv(true);
					}
				}
				storeRow.setStore(st);
				list.add(storeRow);
			}
			adapter = new StoreAdapter();
			// The nearest store is highlighted before the adapter is attached, so the first
			// drawing already shows it.
			adapter.setItem(nearestIndex);
			listview.setAdapter(adapter);
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the outer list directly, so a change to list is only shown after notifyDataSetChanged.
	 */
	class StoreAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Position of the highlighted row; it is 0 until setItem is called.
		 */
		private int selectItem;

		public void setItem(int item) {
			this.selectItem = item;
		}

		public StoreAdapter() {
			mInflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView title, dis, address;
			ImageView isvip, isv, isdiscount;
			RelativeLayout layout_bg;
		}

		/**
		 * Reuses convertView through the ViewHolder kept in its tag. Each icon visibility and the
		 * background are set in both branches because a recycled row still carries the state of
		 * the row it showed before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final StoreIsUse item = list.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.detail_order_layout,
						parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.dis = (TextView) convertView.findViewById(R.id.distance);
				holder.isdiscount = (ImageView) convertView
						.findViewById(R.id.isdiscount);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.isvip = (ImageView) convertView.findViewById(R.id.isvip);
				holder.isv = (ImageView) convertView.findViewById(R.id.isv);
				holder.layout_bg = (RelativeLayout) convertView
						.findViewById(R.id.layout_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item.isIsv()) {
				holder.isv.setVisibility(View.VISIBLE);
			} else {
				holder.isv.setVisibility(View.GONE);
			}

			if (item.isIssub()) {
				holder.isdiscount.setVisibility(View.VISIBLE);
			} else {
				holder.isdiscount.setVisibility(View.GONE);
			}
			if (item.isIsvip()) {
				holder.isvip.setVisibility(View.VISIBLE);
			} else {
				holder.isvip.setVisibility(View.GONE);
			}
			holder.address.setText("地址：" + item.getStore().getSaddress());
			// The distance is turned into display text by TimeUtils.getDistance.
			holder.dis.setText(TimeUtils.getDistance(Double.valueOf(item
					.getStore().getSdistance()).doubleValue()));
			holder.title.setText(item.getStore().getSname());
			if (position == selectItem) {
				holder.layout_bg.setBackgroundResource(R.color.home_left_bg);
			} else {
				holder.layout_bg.setBackgroundResource(R.color.white);
			}
			return convertView;
		}
	}

	/**
	 * Lays out the sizes five to a row. Each button's id is its index in sizeList, so the checked
	 * id maps straight back to a size.
	 */
	private void initSelectSizeView(View view) {
		try {
			groupsize = (MyRadioGroup) view
					.findViewById(R.id.radiogroup_personal_size);
			final List<String> sizeList = product.getSizes();
			LinearLayout row = null;
			if (sizeList != null && sizeList.size() > 0) {
				// Five size buttons per row
				for (int i = 0; i < sizeList.size(); i++) {
					if (i == 0 || i % 5 == 0) {
						row = new LinearLayout(getActivity());
						row.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
					}
					button1 = (RadioButton) (inflater.inflate(
							R.layout.view_radiobutton, null));
					button1.setText(sizeList.get(i));
					button1.setId(i);
					row.addView(button1);
					// A row is added once it holds five buttons or the last size is placed. With
					// 12 sizes, rows hold indexes 0–4, 5–9 and 10–11.
					if ((i + 1) % 5 == 0 || i == sizeList.size() - 1) {
						groupsize.addView(row);
					}
				}
			}
			// checkedId is the button id, which is the index into sizeList.
			groupsize
					.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(MyRadioGroup group,
								int checkedId) {
							group.getCheckedRadioButtonId();
							changeText(sizeview, sizeList.get(checkedId), "尺码：");
							selectedSize = sizeList.get(checkedId);
						}
					});

		} catch (Exception e) {

		}

	}

	/**
	 * Same scheme as the size grid, but four colors per row, and rows only wrap their content in
	 * width.
	 */
	private void initSelectColorView(View view) {
		try {
			group = (MyRadioGroup) view
					.findViewById(R.id.radiogroup_personal_condition);
			final List<String> colors = product.getColors();
			LinearLayout row = null;
			if (colors != null && colors.size() > 0) {
				// Four color buttons per row
				for (int i = 0; i < colors.size(); i++) {
					if (i == 0 || i % 4 == 0) {
						row = new LinearLayout(getActivity());
						row.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
					}
					button1 = (RadioButton) (inflater.inflate(
							R.layout.view_radiobutton, null));
					button1.setText(colors.get(i));
					button1.setId(i);
					row.addView(button1);
					// With 6 colors, rows hold indexes 0–3 and 4–5.
					if ((i + 1) % 4 == 0 || i == colors.size() - 1) {
						group.addView(row);
					}
				}
			}
			// checkedId is the index into colors, because each button's id was set to its index.
			group.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(MyRadioGroup group, int checkedId) {
					group.getCheckedRadioButtonId();
					changeText(color, colors.get(checkedId), "颜色：");
					selectedColor = colors.get(checkedId);
				}
			});

		} catch (Exception e) {

		}

	}

	DisplayImageOptions picOptions;
	ImageLoader imageloader = ImageLoader.getInstance();

	/**
	 * Writes the three labels with a colored prefix, the price, the nearest store's address and
	 * storeid, and loads the first image. The steps run in that order, so if the nearest id is
	 * missing from nearStores the price still shows, but storeid stays null and no image loads.
	 */
	private void initProductDetailView(View view) {
		try {

			TextView price = (TextView) view.findViewById(R.id.order_detial_price);
			color = (TextView) view.findViewById(R.id.order_detial_color);
			sizeview = (TextView) view.findViewById(R.id.order_detial_size);

			SpannableString span = new SpannableString("颜色：");
			span.setSpan(new ForegroundColorSpan(
					getResources().getColor(R.color.detail_page_oprice)), 0,
					span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			color.setText(span);
			SpannableString span1 = new SpannableString("尺码：");
			span1.setSpan(new ForegroundColorSpan(
					getResources().getColor(R.color.detail_page_oprice)), 0,
					span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sizeview.setText(span1);
			ImageView image = (ImageView) view
					.findViewById(R.id.order_detial_image);
			address = (TextView) view.findViewById(R.id.order_detial_address);
			// Uses the discount price when it is above 0, else the origin price; a discount of 0
			// with an origin of 199 shows "¥199".
			price.setText(product.getDiscountPrice().floatValue() > 0 ? "¥"
					+ product.getDiscountPrice() : "¥"
					+ product.getOriginPrice());
			SpannableString span2 = new SpannableString("地址：");
			span2.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.detail_page_oprice)), 0, span2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			address.setText(span2);
			address.append(product.getNearStores()
					.get(product.getNearestSId()).getSaddress());
			storeid = product.getNearStores().get(product.getNearestSId())
					.getStoreID();
			imageloader.displayImage(product.getImagepaths().get(0), image,
					picOptions);
		} catch (Exception e) {

		}

	}

	/**
	 * Sets title in the detail_page_oprice color, then appends content in the view's own color.
	 * For example a size label followed by a plain "XL".
	 */
	public void changeText(TextView view, String content, String title) {
		SpannableString span = new SpannableString(title);
		span.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.detail_page_oprice)), 0, span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(span);
		view.append(content);
		view.invalidate();
	}

	@Override
	public void onDestroyView() {
		// closed ends up false only for an order-buy that was not closed with the close button.
		if (!isOrderBuy)
			closed = true;
		// Runs before the fields are cleared because it reads the selections and phone.
		// selectedColor and selectedSize stay null if nothing was picked.
		if (listenr != null)
			listenr.onOrderSelected(selectedColor, selectedSize, storeid, phone.getText()
					.toString(), closed);
		closed = false;
		button = null;
		button1 = null;
		group = null;
		groupsize = null;
		product = null;
		// Closes the database opened for this view, after the listener has read the phone field.
		manager.closeDB();
		manager = null;
		utils = null;
		super.onDestroyView();
	}

	public interface OnOrderSelectedListener {
		public void onOrderSelected(String color, String size, String storeid,
				String phone, boolean closed);
	}

	/**
	 * Switches the phone field between editable and read-only: phone_bt turns editing on, and
	 * phone_bt_done turns it off.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_bt:
			phone.setBackgroundResource(R.drawable.me_edit_number_shape);
			phone.setEnabled(true);
			bt.setVisibility(View.GONE);
			bt_done.setVisibility(View.VISIBLE);
			break;
		case R.id.phone_bt_done:
			phone.setBackgroundResource(R.color.white);
			phone.setEnabled(false);
			bt_done.setVisibility(View.GONE);
			bt.setVisibility(View.VISIBLE);
			// Restore the stored number if the entered one is invalid
			if (!LoginVerification.verificationPhone(phone.getText()
					.toString())) {
				User user = manager.getUserForDB(utils.getUserId());
				phone.setText(user.getPhone() == null ? "" : user.getPhone());
				phone.invalidate();
			}
			break;
		default:
			break;
		}

	}

}
