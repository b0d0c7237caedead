/*
 * Shows the user's favourite products in a list: add appends items to an in-memory list, and
 * getView either builds a row in code or reuses a recycled one through the ViewHolder on its tag,
 * then fills it from the item at that position. Images go through the shared ImageLoader, which
 * the constructor configures, and each bind sets a click listener that starts ItemDetailActivity
 * with the product id.
 */
package com.elrarex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarex.base.BaseApplication;
import com.elrarex.beans.UserLikeSingleVO;
import com.elrarex.ui.ItemDetailActivity;
import com.elrarex.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite rows: image, name, brand and price. A tap opens the product.
 */
public class CollectAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Only grows: nothing here removes items, so adding the same page twice shows its rows twice.
	 */
	private List<UserLikeSingleVO> items = new ArrayList<UserLikeSingleVO>();
	private ImageLoader imageLoader = BaseApplication.getImageLoader();

	public CollectAdapter(Activity activity, FragmentManager fm) {
		this.activity = activity;
		BitmapUtil.initImageLoaderConfig(imageLoader, activity);
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must call it for the list to redraw; a
	 * null list makes addAll throw.
	 */
	public void add(List<UserLikeSingleVO> list) {
		items.addAll(list);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, and since add only appends, an item keeps its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Converts 8dp to pixels: at density 2, pad is 16 px and the image below is 160 x 160
			// px (80dp square).
			int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(activity);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.image = new ImageView(activity);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.image, new LinearLayout.LayoutParams(pad * 10, pad * 10));
			LinearLayout texts = new LinearLayout(activity);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(pad, 0, 0, 0);
			holder.name = new TextView(activity);
			holder.brand = new TextView(activity);
			holder.price = new TextView(activity);
			texts.addView(holder.name);
			texts.addView(holder.brand);
			texts.addView(holder.price);
			row.addView(texts);
			// The holder rides on the row's tag so a recycled row can be refilled without
			// rebuilding its children.
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserLikeSingleVO item = items.get(position);
		holder.name.setText(item.getpName());
		holder.brand.setText(item.getBrandName() == null ? "" : item.getBrandName());
		// Rows from the local cache carry no price.
		float price = item.getDisPrice() > 0 ? item.getDisPrice() : item.getOriginPrice();
		// Float concatenation keeps a decimal: disPrice 0 with originPrice 199 shows ¥199.0, and
		// both 0 leave the price blank.
		holder.price.setText(price > 0 ? "¥" + price : "");
		imageLoader.displayImage(item.getpFirstImagePath(), holder.image,
				BitmapUtil.getImageLoaderOptions());
		// Replaced on every bind, so a recycled row opens the product it shows now and not the one
		// it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ItemDetailActivity.class);
				intent.putExtra("pid", item.getpID());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name, brand, price;
	}
}
