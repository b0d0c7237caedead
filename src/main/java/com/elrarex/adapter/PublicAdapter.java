/*
 * Backs a home-feed list in which each row holds a swipeable pager, a title, a brand, a price
 * strip and a like toggle, all styled by the item's type. Callers fill the item list with add and
 * clear it with reset, and only reset calls notifyDataSetChanged, so the caller must notify after
 * adding. getView reuses rows through a tagged ViewHolder and gives every row's pager a fresh
 * ViewPaperAdapter that sees both that row's item and the whole list. ChangeLayout then sets
 * visibility, text and sizes for the item's type. The adapter also listens to every row pager's
 * page changes and keeps the last scrolled page in mPosition.
 */
package com.elrarex.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elrarex.R;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.MainViewResJsonObj;
import com.elrarex.beans.ResSingleImageInfo;
import com.elrarex.utils.CollectUtils;
import com.elrarex.views.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class PublicAdapter extends BaseAdapter implements ViewPager.OnPageChangeListener{
	private List<MainViewResJsonObj> mItems;
	/**
	 * Page index last reported by onPageScrolled from any row's pager, so one value is shared by
	 * all rows.
	 */
	int mPosition = 0;
	private Activity activity;
	private LayoutInflater mInflater;
	/**
	 * Screen width in pixels, read once at construction; every size set in setLayoutViewParams is
	 * a fraction of it.
	 */
	int width;
	FragmentManager manager;
	/**
	 * Handed on to each row's pager adapter; it is still null for rows bound before
	 * setOnItemClikePosition is called.
	 */
	private OnItemClikePsotion itemClickListener;
	/**
	 * Implemented by callers to receive a position from page clicks inside a row's pager.
	 */
	public interface OnItemClikePsotion {
		void clickePostion(int position);
	}

	public PublicAdapter(Activity activity, FragmentManager manager) {
		this.activity = activity;
		this.manager = manager;
		this.mInflater = activity.getLayoutInflater();
		this.width = activity.getResources().getDisplayMetrics().widthPixels;
		mItems = new ArrayList<MainViewResJsonObj>();
	}

	/**
	 * Appends without notifying the list view, so notifyDataSetChanged must follow before the new
	 * rows are drawn.
	 */
	public void add(MainViewResJsonObj item) {
		mItems.add(item);
	}

	public void setOnItemClikePosition(OnItemClikePsotion itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void add(List<MainViewResJsonObj> res) {
		mItems.addAll(res);
	}

	/**
	 * Empties the list and redraws, so the list shows no rows until items are added and notified
	 * again.
	 */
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
		// Ids are plain positions, so they do not stay with an item across reset or inserts.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MainViewResJsonObj item = mItems.get(position);
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and cached in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_home_layout_item,
					parent, false);
			holder = new ViewHolder();
			holder.viewpager = (MyViewPager) convertView
					.findViewById(R.id.home_viewpageer);
			holder.title = (TextView) convertView.findViewById(R.id.title_home);
			holder.price = (TextView) convertView.findViewById(R.id.price_home);
			holder.collect = (ToggleButton) convertView
					.findViewById(R.id.collect_home);
			holder.brand = (TextView) convertView.findViewById(R.id.brand_home);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.brand_title_layout);
			holder.rlayout = (RelativeLayout) convertView
					.findViewById(R.id.home_list_item);
			holder.price_bg = (LinearLayout) convertView
					.findViewById(R.id.price_bg);
			convertView.setTag(holder);
		} else {
			// get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}
		// Final copy so that the anonymous click listener below can capture the holder.
		final ViewHolder holder1 = holder;
		// A new pager adapter is built on every bind, recycled rows included, so the pager always
		// shows this position's item; it also gets the full list and the click listener.
		ViewPaperAdapter adapger = new ViewPaperAdapter(manager,activity);
		adapger.setItem(item);
		adapger.setItems(mItems);
		adapger.setOnItemClikePosition(itemClickListener);
		holder.viewpager.setAdapter(adapger);
		// Every row's pager reports to this same adapter, so mPosition holds the page of whichever
		// pager scrolled last.
		holder.viewpager.setOnPageChangeListener(this);
		ChangeLayout(holder, item);
		// Cleared before isLiked is applied, because a recycled row may still be checked from an
		// earlier item.
		holder.collect.setChecked(false);
		if (item.isLiked())
			holder.collect.setChecked(true);
		holder.collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The like is flipped only when checkIsLogin returns false; otherwise the toggle
				// is forced back to unchecked, which undoes the tap.
				CollectUtils instenc = CollectUtils.getInstenc(activity, null);
				if (!instenc.checkIsLogin()) {
					// The id sent is pID when present, else resID; the local isLiked flag is
					// flipped after the call so the next bind shows the new state.
					if (item.isLiked()) {
						CollectUtils.getInstenc(activity, holder1.collect)
								.Collect(
										false,
										item.getpID() == null ? item.getResID()
												: item.getpID());
						item.setLiked(false);
					} else {
						CollectUtils
								.getInstenc(activity, holder1.collect)
								.Collect(true,
										item.getpID() == null ? item.getResID()
												: item.getpID());
						item.setLiked(true);
					}
				} else {
					holder1.collect.setChecked(false);
				}
			}
		});
		return convertView;
	}

	private void ChangeLayout(ViewHolder holder, MainViewResJsonObj item) {
		// The type must convert to one of the Constant theme codes; any other number changes
		// nothing and leaves the row as it was last laid out.
		switch (Integer.valueOf(item.getType())) {
		case Constant.THEME_COMMODITY:
			// isShown is false when the view or any ancestor is hidden, so VISIBLE is set in
			// either case.
			if (!holder.title.isShown())
				holder.title.setVisibility(View.VISIBLE);
			if (!holder.layout.isShown())
				holder.layout.setVisibility(View.VISIBLE);
			if (!holder.collect.isShown())
				holder.collect.setVisibility(View.VISIBLE);
			if (!holder.price_bg.isShown())
				holder.price_bg.setVisibility(View.VISIBLE);
			holder.title.setText(item.getpName());
			holder.brand.setText(item.getBrand());
			holder.price_bg
					.setBackgroundResource(R.color.home_price_bg1);
			holder.price.setVisibility(View.VISIBLE);
			// A positive discount price wins, else the original price is shown; the cast drops the
			// fraction, so 199.9 shows as ¥199.
			if (item.getDisPrice()>0) {
				holder.price.setText("¥" + (int) item.getDisPrice());
			}else{
				
				holder.price.setText("¥" + (int) item.getOriPrice());
			}
			// Code 1 gives the shorter pager: on a 720 px screen it is 468 px tall inside a 612 px
			// row.
			setLayoutViewParams(holder.rlayout, holder.viewpager, holder.layout,
					1);
			break;
		case Constant.THEME_SINGLE:
			holder.title.setVisibility(View.GONE);
			holder.layout.setVisibility(View.GONE);
			holder.collect.setVisibility(View.GONE);
			holder.price_bg.setVisibility(View.VISIBLE);
			holder.price_bg
					.setBackgroundResource(R.color.home_price_bg1);
			holder.price.setVisibility(View.VISIBLE);
			// Only the first image's vTitle is used: the strip is hidden when it is null or empty,
			// and otherwise its text becomes the price text.
			if (item.getImageInfos() != null && item.getImageInfos().size() > 0) {
				ResSingleImageInfo resSingleImageInfo = item.getImageInfos()
						.get(0);
				holder.price_bg.setVisibility(View.VISIBLE);
				if (resSingleImageInfo.getvTitle() == null
						|| "".equals(resSingleImageInfo.getvTitle())) {
					holder.price_bg.setVisibility(View.GONE);
				}
				
				holder.price.setText(resSingleImageInfo.getvTitle());
			}
			// Code 5 makes the pager as tall as the row, 612 px on a 720 px screen.
			setLayoutViewParams(holder.rlayout, holder.viewpager, holder.layout,
					5);

			break;
		// Group items hide every overlay, so only the pager shows.
		case Constant.THEME_GROUP:
			holder.title.setVisibility(View.GONE);
			holder.layout.setVisibility(View.GONE);
			holder.collect.setVisibility(View.GONE);
			holder.price_bg.setVisibility(View.GONE);
		
			setLayoutViewParams(holder.rlayout, holder.viewpager, holder.layout,
					5);
			break;
		
		// Video hides the text views and the toggle; the visibility of price_bg is not touched in
		// this case.
		case Constant.THEME_VIDEO:			
			holder.title.setVisibility(View.GONE);
			holder.layout.setVisibility(View.GONE);
			holder.collect.setVisibility(View.GONE);
			holder.price.setVisibility(View.GONE);
			setLayoutViewParams(holder.rlayout, holder.viewpager, holder.layout,
					5);
			break;
		// Web items are laid out the same way as single items.
		case Constant.THEME_WEBVIEW:
			holder.title.setVisibility(View.GONE);
			holder.layout.setVisibility(View.GONE);
			holder.collect.setVisibility(View.GONE);
			holder.price_bg.setVisibility(View.VISIBLE);
			holder.price_bg
					.setBackgroundResource(R.color.home_price_bg1);
			holder.price.setVisibility(View.VISIBLE);
			if (item.getImageInfos() != null && item.getImageInfos().size() > 0) {
				ResSingleImageInfo resSingleImageInfo = item.getImageInfos()
						.get(0);
				holder.price_bg.setVisibility(View.VISIBLE);
				if (resSingleImageInfo.getvTitle() == null
						|| "".equals(resSingleImageInfo.getvTitle())) {
					holder.price_bg.setVisibility(View.GONE);
				}
				holder.price.setText(resSingleImageInfo.getvTitle());
			}
			setLayoutViewParams(holder.rlayout, holder.viewpager, holder.layout,
					5);
			break;
		default:
			break;
		}
	}

	/**
	 * pagerHeightCode picks the pager height as a share of screen width: 1 gives 0.65, 5 gives 0.85. For
	 * example, a 1080 px screen gives 702 or 918. Any other value keeps the current height. The
	 * row itself is always full width by 0.85 of width.
	 */
	private void setLayoutViewParams(RelativeLayout rlayout, ViewPager pager,
			LinearLayout titleLayout, int pagerHeightCode) {
		ViewGroup.LayoutParams rlparams = rlayout
				.getLayoutParams();
		ViewGroup.LayoutParams vparams = pager.getLayoutParams();
		// Case 5 runs on into default, which only breaks, so the height set in case 5 is kept.
		switch (pagerHeightCode) {
		case 1:
			vparams.height = (int) (width * 0.65);
			break;
		case 5:
			vparams.height = (int) (width * 0.85);
		default:
			break;
		}
		// Both views are forced to the full screen width, whatever the code.
		vparams.width = width;
		rlparams.width = width;
	rlparams.height = (int) (width * 0.85);
		// Setting the params back makes the views request a new layout with the changed sizes.
		rlayout.setLayoutParams(rlparams);
		pager.setLayoutParams(vparams);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// arg0 is the page at the left edge of the scroll, and it is saved on every scroll frame.
		mPosition = arg0;
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * Child views of one row, kept in the row's tag so they are looked up only once.
	 */
	class ViewHolder {
		MyViewPager viewpager;
		TextView title;
		TextView price;
		ToggleButton collect;
		TextView brand;
		LinearLayout layout;
		RelativeLayout rlayout;
		LinearLayout price_bg;

	}
}
