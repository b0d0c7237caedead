/*
 * Shows share choices for a won coupon on top of the shake screen, which adds it to the back
 * stack. The close icon and every share option pop the back stack and restart shake detection
 * through the listener given in the constructor. After that, only the weixin and pengyouquan
 * options pass the item to the share helper, the second with true.
 */
package com.elrarex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrarex.R;
import com.elrarex.beans.ShakeCouponItem;
import com.elrarex.utils.ShareUtils;

public class ShakeShareFragment extends BaseFragment implements View.OnClickListener {

	private ShakeFragment.ShakeListener listener;
	/** 分享 **/
	private LinearLayout qq;
	private LinearLayout weibo;
	private LinearLayout weixin;
	private LinearLayout pengyouquan;
	private ShakeCouponItem item;

	public ShakeShareFragment(ShakeFragment.ShakeListener listener, ShakeCouponItem scItem) {
		this.listener = listener;
		this.item = scItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shake_share, container, false);

		qq = (LinearLayout) view.findViewById(R.id.qq);
		weibo = (LinearLayout) view.findViewById(R.id.weibo);
		weixin = (LinearLayout) view.findViewById(R.id.weixin);
		pengyouquan = (LinearLayout) view.findViewById(R.id.pengyouquan);

		qq.setOnClickListener(this);
		weibo.setOnClickListener(this);
		weixin.setOnClickListener(this);
		pengyouquan.setOnClickListener(this);
		ImageView dism = (ImageView) view.findViewById(R.id.close);

		dism.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Detection was stopped before this screen opened, so closing must start it again.
				listener.start();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {

		// popBackStack is queued, so the fragment is still attached and getActivity still works
		// for the share call below.
		getActivity().getSupportFragmentManager().popBackStack();
		listener.start();
		switch (v.getId()) {
		case R.id.weixin:
			ShareUtils.weixinShare(getActivity(), false, item);
			break;
		case R.id.pengyouquan:
			ShareUtils.weixinShare(getActivity(), true, item);
			break;
		}

	}
}
