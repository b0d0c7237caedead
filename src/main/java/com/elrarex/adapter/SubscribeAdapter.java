/*
 * Backs a list of bookings in which each row shows a product image, name, store, color, size,
 * booking number, brand, coupon badges and a status strip; tapping a row opens the product's
 * detail screen. Callers fill the list with add and clear it with reset, and only reset notifies
 * the view. getView reuses rows through a tagged ViewHolder and loads the picture through the
 * shared Universal Image Loader instance, using the options built in the constructor. Each badge
 * is hidden before it is shown, so recycled rows carry no stale badges.
 */
package com.elrarex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarex.R;
import com.elrarex.beans.SingleBookItem;
import com.elrarex.ui.ItemDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SubscribeAdapter extends BaseAdapter {
	private List<SingleBookItem> mItems;
	private Activity activity;
	private LayoutInflater mInflater;
	/**
	 * The Universal Image Loader singleton, shared by the whole app.
	 */
	ImageLoader imageloader = ImageLoader.getInstance();
	int width;
	DisplayImageOptions picOptions;
	int mPosition = 0;
	private String imgSuffix;
	FragmentManager manager;

	public SubscribeAdapter(Activity activity, FragmentManager manager) {
		this.activity = activity;
		this.manager = manager;
		mInflater = activity.getLayoutInflater();
		// Images are cached in memory and on disc, decoded as ARGB_8888 and scaled down by powers
		// of two to fit the target view.
		picOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		imgSuffix = activity.getResources().getString(
				R.string.img_suffix_detail);
		mItems = new ArrayList<SingleBookItem>();
	}

	/**
	 * Appends without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void add(SingleBookItem item) {
		mItems.add(item);
	}

	public void add(List<SingleBookItem> res) {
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

		final SingleBookItem item = mItems.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.me_subcribe_item, parent,
					false);
			holder = new ViewHolder();
			holder.pname = (TextView) convertView
					.findViewById(R.id.me_sub_pname);
			holder.size = (TextView) convertView
					.findViewById(R.id.me_sub_size);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.me_sub_picon);
			holder.madresss = (TextView) convertView
					.findViewById(R.id.me_sub_madress);
			holder.time = (TextView) convertView.findViewById(R.id.me_sub_time);
			holder.timeimage = (ImageView) convertView
					.findViewById(R.id.me_sub_time_image);
			holder.color = (TextView) convertView
					.findViewById(R.id.me_sub_color);
			holder.subid = (TextView) convertView.findViewById(R.id.me_sub_id);
			holder.timebg = (LinearLayout) convertView
					.findViewById(R.id.sub_mme);
			holder.brand = (TextView) convertView.findViewById(R.id.brand);
			holder.quan = (ImageView) convertView.findViewById(R.id.quan);
			holder.zhe = (ImageView) convertView.findViewById(R.id.zhe);
			holder.svip = (ImageView) convertView.findViewById(R.id.svip);
			convertView.setTag(holder);
		} else {
			// get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}
		// The loader must be initialised before displayImage is called, so init runs here ahead of
		// it on every bind.
		imageloader.init(ImageLoaderConfiguration.createDefault(activity));

		imageloader.displayImage(item.getpFirstImagePath(), holder.icon,
				picOptions);
		holder.pname.setText(item.getpName());
		// The text is prefixed with Chinese labels for store name, color, size and booking number.
		holder.madresss.setText("店名："+item.getStoreName());
		holder.color.setText("颜色："+item.getColor());
		holder.size.setText("尺寸："+item.getSize());
		holder.subid.setText("预约号："+item.getBookID());
		// All three badges are hidden first, so only the codes in this item's list show.
		holder.quan.setVisibility(View.GONE);
		holder.zhe.setVisibility(View.GONE);
		holder.svip.setVisibility(View.GONE);
		// couponTypes is a comma list of codes: 0 shows quan, 1 zhe and 2 svip, so "0,2" shows
		// quan and svip. Empty pieces are skipped, so "" leaves all three hidden; any other
		// non-numeric piece makes Integer.valueOf throw NumberFormatException.
		String couponTypes = item.getCouponTypes();
		String[] couponCodes = couponTypes.split(",");
		System.out.println(couponCodes.length);
		for (int j = 0; j < couponCodes.length; j++) {
			if (!"".equals(couponCodes[j])) {
				switch (Integer.valueOf(couponCodes[j])) {
				case 0:
					holder.quan.setVisibility(View.VISIBLE);
					break;
				case 1:
					holder.zhe.setVisibility(View.VISIBLE);
					break;
				case 2:
					holder.svip.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}
		// The brand is URL-decoded as UTF-8, so "a+b" shows as "a b"; a null or empty brand clears
		// the text so that a recycled row keeps no old brand.
		if (item.getBrand() != null && !"".equals(item.getBrand())) {
			String brand = item.getBrand();
			try {
				holder.brand
						.setText("品牌："+URLDecoder.decode(brand, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			holder.brand.setText("");
		}
		// Status 0 shows the clock image and the remaining days, so 3 becomes "3天"; 1 shows
		// expired, 2 consumed and 5 out of stock, each with its own background. Any other status
		// leaves the time text and the strip unchanged.
		switch (item.getStatus()) {
		case 0:
			holder.timeimage.setVisibility(View.VISIBLE);
			holder.time.setText(item.getBookRemainTime() + "天");
			holder.timebg.setBackgroundResource(R.color.home_price_bg1);
			break;
		case 1:
			holder.timeimage.setVisibility(View.GONE);
			holder.time.setText("已过期");
			holder.timebg.setBackgroundResource(R.color.me_sub_bg);
			break;
		case 2:
			holder.timeimage.setVisibility(View.GONE);
			holder.time.setText("已消费");
			holder.timebg.setBackgroundResource(R.color.bgcolor3);
			break;
		case 5:
			holder.timeimage.setVisibility(View.GONE);
			holder.time.setText("缺货");
			holder.timebg.setBackgroundResource(R.color.home_price_bg2);
			break;

		default:
			break;
		}
		// Tapping the row opens ItemDetailActivity with the product's pid and name as extras.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ItemDetailActivity.class);
				intent.putExtra("pid", item.getpID());
				intent.putExtra("name", item.getpName());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}


	/**
	 * Child views of one row, looked up once when the row is inflated.
	 */
	class ViewHolder {
		TextView pname;
		TextView size;
		ImageView icon;
		TextView madresss;
		TextView time;
		ImageView timeimage;
		TextView color;
		TextView subid;
		LinearLayout timebg;
		TextView brand;
		ImageView quan;
		ImageView zhe;
		ImageView svip;
	}
}
