/*
 * Feeds the category screen's pager. The setters store lists by reference, getCount follows the
 * title list, and getItem builds a PageFragment whose names and ids lists are filled in step. Page
 * 0 is filled from the brands; every other page gets the same flattened category list, with each
 * parent followed by its children. The fragment maps a tapped row back to its id and starts a
 * search screen.
 */
package com.elrarex.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrarex.beans.BrandWholeViewItem;
import com.elrarex.beans.SingleCategoryVO;
import com.elrarex.beans.TitleStruct;
import com.elrarex.ui.BrandSeachActivity;
import com.elrarex.ui.SeachActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the category screen, one per title of R.array.sections: the first lists the
 * brands, the others the categories (each followed by its sub-categories).
 */
public class ContentFrameAdapter extends FragmentPagerAdapter {
	private List<BrandWholeViewItem> brands = new ArrayList<BrandWholeViewItem>();
	private List<SingleCategoryVO> categories = new ArrayList<SingleCategoryVO>();
	/**
	 * FragmentPagerAdapter calls getItem only for pages its FragmentManager does not already hold,
	 * so lists set after a page was built do not reach that page.
	 */
	private List<TitleStruct> titles = new ArrayList<TitleStruct>();

	public ContentFrameAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setBrandList(List<BrandWholeViewItem> brands) {
		this.brands = brands;
	}

	public void setCategoryList(List<SingleCategoryVO> categories) {
		this.categories = categories;
	}

	public void setTitleList(List<TitleStruct> titles) {
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The tab label is whatever TitleStruct.toString returns.
		return titles.get(position).toString();
	}

	@Override
	public Fragment getItem(int position) {
		PageFragment page = new PageFragment();
		if (position == 0) {
			for (BrandWholeViewItem b : brands) {
				page.names.add(b.getName());
				// The brand's name also serves as its key, and the page sends that key as
				// "brandname".
				page.ids.add(b.getName());
			}
		} else {
			page.category = true;
			for (SingleCategoryVO c : categories) {
				page.names.add(c.getCategoryname());
				page.ids.add(c.getId());
				// A null child list means a leaf: the parent row is added and nothing follows it.
				if (c.getChilds() != null) {
					for (SingleCategoryVO child : c.getChilds()) {
						// The four leading spaces only indent the child on screen; onItemClick
						// trims them before sending "name".
						page.names.add("    " + child.getCategoryname());
						page.ids.add(child.getId());
					}
				}
			}
		}
		return page;
	}

	/**
	 * A list of names. A brand opens BrandSeachActivity with "brandname"; a category opens
	 * SeachActivity with "resId" and "name".
	 */
	public static class PageFragment extends Fragment {
		boolean category;
		/**
		 * names and ids share indexes: row i shows names[i] and sends ids[i].
		 */
		List<String> names = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ListView list = new ListView(getActivity());
			list.setAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, names));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent;
					if (category) {
						intent = new Intent(getActivity(), SeachActivity.class);
						intent.putExtra("resId", ids.get(position));
						// A child row shown as "    X" sends name "X" together with the child's
						// own id.
						intent.putExtra("name", names.get(position).trim());
					} else {
						intent = new Intent(getActivity(), BrandSeachActivity.class);
						intent.putExtra("brandname", ids.get(position));
					}
					startActivity(intent);
				}
			});
			return list;
		}
	}
}
