/*
 * Lets a user book a product by picking a colour, a size and a nearby store, then posts the
 * choice. content reads the SingleProduct extra and adds one RadioButton per colour, size and
 * store into the three groups that findViewByID set up. onCheckedChanged maps each pick back to
 * the product's lists and keeps it in fields. Tapping order_buy runs sendBooking, which sends
 * those fields with the user's id and token and closes the screen on a success status.
 */
package com.elrarex.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.beans.SingleProduct;
import com.elrarex.beans.SingleProductStore;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubscribeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	@Override
	public void onClick(View v) {
		sendBooking();
	}
	
	/**
	 * Posts a booking of the picked colour, size and store for the logged-in user.
	 */
	private void sendBooking() {
		RequestParams params = null;
		// A new parameter set is built on every tap. A choice not yet made goes out as its field's
		// default: null for color, size and storeid, and "0" for bookRange.
		if (params == null) {
			params = new RequestParams();
			params.put("DName", info.imei);
			params.put("u_id", utils.getUserId());
			params.put("token", utils.getToken());
			params.put("bookRange", bookRange + "");
			params.put("color", color);
			params.put("size", size);
			params.put("storeid", storeid);
			params.put("pID", product.getpID());
		}
		AFHttpClient.post(url, params, new JsonHttpResponseHandler() {
			public void onStart() {
			}

			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// Statuses 1-299 show the success notice and close the screen.
				if (response.optInt("status") > 0 && response.optInt("status") < 300) {
					showNotify("恭喜您，预订成功！", true);
					finish();
				}
			}

			public void onFailure(Throwable error, String content) {
				showNotify("预订失败", false);
			};

			public void onFinish() {
				showNotify("网络错误", false);
			};
		});
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}
	private String url;
	@Override
	public void setViewByXml() {
		setContentView(R.layout.activity_subscribe_layout);
		url = "UserAction/book";
		// This class keeps its own SharedPreferencesUtils field, which hides the inherited utils.
		// sendBooking reads this one, and onDestroy clears it.
		utils = new SharedPreferencesUtils(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		utils = null;
	}
	private RadioGroup colors,sizes,markets;
	private LinearLayout order_buy;
	@Override
	public void findViewByID(Bundle savedInstanceState) {
		colors = (RadioGroup)findViewById(R.id.color_rg);
		colors.setOnCheckedChangeListener(this);
		sizes = (RadioGroup)findViewById(R.id.size_rg);
		sizes.setOnCheckedChangeListener(this);
		markets = (RadioGroup)findViewById(R.id.market_rg);
		markets.setOnCheckedChangeListener(this);
		order_buy = (LinearLayout)findViewById(R.id.order_buy);
		order_buy.setOnClickListener(this);
	}

	private SingleProduct product;
	private SharedPreferencesUtils utils;
	@Override
	public void content() {
		// The intent must carry a SingleProduct under "item"; without it product is null and the
		// next line throws.
		product = (SingleProduct)getIntent().getSerializableExtra("item");
		if(product.getColors() != null)
		for(int i=0;i<product.getColors().size();i++) {
			RadioButton radio = new RadioButton(this);
			radio.setText(product.getColors().get(i));
			colors.addView(radio);
		}
		if(product.getNearStores()!=null) {
			HashMap<String,SingleProductStore> nearStores = product.getNearStores();
			stores = new ArrayList<SingleProductStore>();
			// stores is filled in the same loop that adds the store buttons, so the n-th button
			// and stores.get(n) are the same store even though HashMap iteration order is
			// unspecified.
			for (Map.Entry<String, SingleProductStore> entry : nearStores.entrySet()) {
				RadioButton radio = new RadioButton(this);
				
				// Each label shows the store name, its address and its reserve range in days.
				radio.setText("店名："+entry.getValue().getSname() +
						"\n地址："+entry.getValue().getSaddress()+
						"\n预留："+entry.getValue().getReserveRange()+"天");
				stores.add(entry.getValue());
				this.markets.addView(radio);
			}
		}
		if(product.getSizes()!=null)
		for(int i=0;i<product.getSizes().size();i++) {
			RadioButton radio = new RadioButton(this);
			radio.setText(product.getSizes().get(i));
			sizes.addView(radio);
		}
	}
	private String color,size,storeid;
	int bookRange;
	private ArrayList<SingleProductStore> stores;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button's place in its group gives the picked colour, size or store.
		int index = group.indexOfChild(group.findViewById(checkedId));
		if (group == colors) {
			color = product.getColors().get(index);
		} else if (group == sizes) {
			size = product.getSizes().get(index);
		} else {
			// Any group other than colors and sizes is taken as markets. The picked store also
			// supplies bookRange, the same day count shown on its label.
			storeid = stores.get(index).getStoreID();
			bookRange = stores.get(index).getReserveRange();
		}
	}
	
	String username;
	/**
	 * Shared with showNotify; both stay null until its first call.
	 */
	Toast notify;
	TextView message;

	/**
	 * Builds the toast on first use and then reuses it. success picks the success or failed icon.
	 */
	private void showNotify(String msg, boolean success) {
		if (notify == null) {
			View layout = getLayoutInflater().inflate(R.layout.app_msg, null);
			notify = new Toast(getApplicationContext());
			notify.setView(layout);
			message = (TextView) layout.findViewById(R.id.message);
		}
		message.setText(msg);
		if (success)
			message.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_success, 0, 0, 0);
		else
			message.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_failed, 0, 0, 0);
		notify.show();
	}
}
