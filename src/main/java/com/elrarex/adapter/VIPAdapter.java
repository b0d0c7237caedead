/*
 * Backs a list of VIP coupons in which each row shows brands, coupon number, face value, minimum
 * spend, end date and a status label with a matching background; tapping a row opens a store
 * dialog. Callers fill the list with add and clear it with reset, and only reset notifies the
 * view. On each bind, getView reuses the row through a tagged ViewHolder, rebuilds the brand text
 * in the shared sb builder and sets the shared stores field from the item. The click handler
 * passes the row's coupon item to DiscountForStoresFragment, shown through the FragmentManager
 * given at construction.
 */
package com.elrarex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarex.R;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.CouponSingleItem;
import com.elrarex.beans.SingleProductStore;
import com.elrarex.fragment.DiscountForStoresFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class VIPAdapter extends BaseAdapter {
	private List<CouponSingleItem> mItems;
	private Activity activity;
	private LayoutInflater mInflater;
	ImageLoader imageloader = ImageLoader.getInstance();
	int width;
	private List<SingleProductStore> stores;
	DisplayImageOptions picOptions;
	int mPosition = 0;
	private String imgSuffix;
	FragmentManager manager;
	/**
	 * A new builder is made for each bound row, so it holds only the latest row's brand text.
	 */
	private StringBuilder sb;

	public VIPAdapter(Activity activity, FragmentManager manager) {
		this.activity = activity;
		this.manager = manager;
		mInflater = activity.getLayoutInflater();
		picOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		imgSuffix = activity.getResources().getString(
				R.string.img_suffix_detail);
		mItems = new ArrayList<CouponSingleItem>();
	}

	/**
	 * Appends without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void add(CouponSingleItem item) {
		mItems.add(item);
	}

	public void add(List<CouponSingleItem> res) {
		mItems.addAll(res);
	}

	public void reset() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {

		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CouponSingleItem item = mItems.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_vip_layout_item,
					parent, false);
			holder = new ViewHolder();
			holder.vbrand = (TextView) convertView.findViewById(R.id.vip_brand);
			holder.vprice = (TextView) convertView.findViewById(R.id.vip_price);
			holder.vstatus = (TextView) convertView
					.findViewById(R.id.isguoqi);
			holder.vtime = (TextView) convertView.findViewById(R.id.vip_endtime);
			holder.vstore = (TextView) convertView.findViewById(R.id.more);
			holder.vnumber = (TextView) convertView.findViewById(R.id.vip_shiyong);
			holder.bg = (RelativeLayout) convertView.findViewById(R.id.bg);
			holder.vuse = (TextView) convertView.findViewById(R.id.vip_yuan);
			convertView.setTag(holder);
		} else {
			// get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}
		// Brands are joined with commas and no trailing comma, so {"A","B","C"} gives "A,B,C"; a
		// null or empty array gives an empty string.
		String[] brands = item.getBrands();
		sb = new StringBuilder();
		if (brands!=null&&brands.length>0) {
			for (int i = 0; i < brands.length; i++) {
				if (i==brands.length-1) {
					sb.append(brands[i]);
				}else{
					sb.append(brands[i]).append(",");
				}
				
			}
		}
		holder.vbrand.setText(sb.toString());
	    holder.vnumber.setText("编号："+item.getId());
		// The labels read unused, expired and used, each with its own background; a status that
		// matches none of the three Constant codes leaves the label and background unchanged.
		switch (item.getStatus()) {
		case Constant.VIP_VALID:		
			holder.vstatus.setText("未使用");
			holder.bg.setBackgroundResource(R.color.detail_page_orange);
			break;
		case Constant.VIP_EXPIRED:		
			holder.vstatus.setText("已过期");
			holder.bg.setBackgroundResource(R.color.detail_page_oprice);
			break;
		case Constant.VIP_USED:			
			holder.vstatus.setText("已使用");
			holder.bg.setBackgroundResource(R.color.detail_page_dev);
			break;
		
		}
		// The face value, end date and minimum spend are shown with Chinese labels, the last two
		// meaning valid until and usable once spending reaches the amount.
		holder.vprice.setText("¥" + item.getFacevalue());	
		 // stores is one field for the whole adapter, and every bind overwrites it with that
		 // item's list.
		 stores = item.getStores();
		 if(stores!=null){
			 stores.size();
		 }

			holder.vtime.setText("有效日期至：" + item.getEndDate());
			holder.vuse.setText("满" + item.getReachMoney() + "可使用");

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty list replaces a null one in that shared field before the dialog opens.
				if (stores == null) {
					stores = new ArrayList<SingleProductStore>();
				}
				// The dialog takes the coupon item directly, with type COUPON. It is shown under the
				// tag "dialgo".
				DiscountForStoresFragment shareDialog = new DiscountForStoresFragment(item,activity,manager);
				shareDialog.setType(DiscountForStoresFragment.COUPON);
				shareDialog.show(manager, "dialgo");
			}
		});
		return convertView;
	}

	/**
	 * Child views of one row, found once when the row is inflated and kept in its tag.
	 */
	class ViewHolder {
		TextView vbrand;
		TextView vprice;
		TextView vstatus;
		TextView vtime;
		TextView vstore;
		TextView vnumber;
		TextView vuse;
	
		RelativeLayout bg;
	}
}
