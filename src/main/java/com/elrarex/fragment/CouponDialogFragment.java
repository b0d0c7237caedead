/*
 * Shows a dialog listing coupons. Each row gives the face value, the spending threshold and a
 * claim image whose look and clickability follow the coupon's status. Tapping a claimable coupon
 * posts a CouponRequest, but only when the login check returns false. A loading dialog stays up
 * until the reply arrives. Depending on the reply, the coupon's status may be updated and the list
 * redrawn. The coupon list, inflater, device info, preferences and activity are static fields set
 * only by the two-argument constructor, so that constructor must run before the dialog is shown.
 */
package com.elrarex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarex.R;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.DiscountSingleVO;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.CollectUtils;
import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class CouponDialogFragment extends DialogFragment {

	Toast notify;
	TextView message;
	public static Activity activity;
	private static LayoutInflater mInflater;
	private ListView couponList;
	private static CouponAdapter adapter;
	private static List<DiscountSingleVO> coupons;
	private static DeviceInfo info;
	private static SharedPreferencesUtils utils;
	/**
	 * Simple class name used as the page name in the analytics start and end calls in onResume and
	 * onPause.
	 */
	private String tag = getClass().getSimpleName();
	
	
	public CouponDialogFragment(List<DiscountSingleVO> coupons, Activity activity) {
		this.coupons = coupons;
		mInflater = activity.getLayoutInflater();
		info = DeviceInfo.instance(activity);
		utils = new SharedPreferencesUtils(activity);
		this.activity = activity;
	}

	public CouponDialogFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon_layout,
				container, false);

		couponList = (ListView) view.findViewById(R.id.discount_store);
		ImageView dism = (ImageView) view.findViewById(R.id.dismis);
		dism.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		// A new adapter replaces the static one on each view creation. The reply handler in
		// getCoupon refreshes whichever adapter is current at that point.
		adapter = new CouponAdapter();
		couponList.setAdapter(adapter);
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestWindowFeature must be called before the dialog's content is set, which is why the
		// title bar is removed here, before the view is attached.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	public class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null coupon list gives zero rows.
			return coupons == null ? 0 : coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DiscountSingleVO item = coupons.get(position);
			ViewHolder holder = null;
			// A new row is inflated and its views are cached in a ViewHolder tag only when
			// convertView is null; otherwise the recycled row's holder is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.fragment_coupon_layout_item, parent, false);
				holder = new ViewHolder();
				holder.claimButton = (ImageView) convertView
						.findViewById(R.id.store_address);
				holder.title = (TextView) convertView
						.findViewById(R.id.store_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The face value is cast to int, which drops any fraction: a face value of 10.5 shows
			// as 10.
			holder.title.setText(new StringBuilder().append((int)item.getFacevalue()).append("元(满")
					.append(item.getReachMoney()).append("元可用)").toString());
			// Statuses Constant.GOT_COUPON and 4 show a non-clickable image and Constant.GET_COUPON a
			// claim button. Any other status keeps the recycled row's background and listener.
			switch (item.getStatus()) {
			case Constant.GOT_COUPON:
				holder.claimButton.setBackgroundResource(R.drawable.got_normal);
				holder.claimButton.setClickable(false);
				break;
			case Constant.GET_COUPON:
				holder.claimButton.setBackgroundResource(R.drawable.coupon_get_bg);
				holder.claimButton.setClickable(true);
				holder.claimButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The claim request is sent only when checkIsLogin returns false.
						if (!CollectUtils.getInstenc(activity, null)
								.checkIsLogin())
							getCoupon(item);
					}
				});
				break;
			case 4:
				holder.claimButton.setBackgroundResource(R.drawable.unavailable);
				holder.claimButton.setClickable(false);
				break;
			}

			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView claimButton;
		}
	}

	protected void getCoupon(final DiscountSingleVO coupon) {
		RequestParams params = null;
		if (params == null) {
			params = new RequestParams();
			// Request fields are the device IMEI from DeviceInfo, the user id and token from
			// shared preferences, and the coupon id.
			params.put("DName", info.imei);
			params.put("u_id", utils.getUserId());
			params.put("token", utils.getToken());
			System.out.println("cid:  "+coupon.getId());
			params.put("cid", coupon.getId());
		}
		AFHttpClient.post("CouponRequest", params,
				new JsonHttpResponseHandler() {
					int serverStatus;
					private HKDialogLoading dialogLoading;

					public void onStart() {
						// Built on the static activity and shown when the request starts. Each
						// later callback that passes the attachment check dismisses it.
						dialogLoading = new HKDialogLoading(activity,
								R.style.HKDialog);
						dialogLoading.show();
					}

					public void onFinish() {
						// Each callback returns early when the fragment is detached, being removed
						// or has no activity, so no dialog or toast is touched once the fragment
						// is gone.
						if ((isDetached()) || (isRemoving())
								|| (getActivity() == null))
							return;
						dialogLoading.dismiss();
						showNotify("网络错误", false);
					}

					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						if ((isDetached()) || (isRemoving())
								|| (getActivity() == null))
							return;
						// serverStatus keeps the raw server status. InvalidCode maps it to the case
						// passed to invalid(): 1, 9, 0 or other.
						serverStatus = response.optInt("status");
						new Constant().InvalidCode(serverStatus,
								new Constant.Invalid() {
									@Override
									public void invalid(int status) {
										switch (status) {
										case Constant.SUCCESS:
											dialogLoading.dismiss();
											// Raw status 100 marks the coupon as Constant.GOT_COUPON.
											// Since coupon is the list's own item, the refresh redraws
											// that row as non-clickable.
											if(serverStatus==100){
												coupon.setStatus(Constant.GOT_COUPON);
												adapter.notifyDataSetChanged();
											}else
												showNotify("领取失败", true);
											break;
										case Constant.REQUEST_ERROR:
											if ((isDetached()) || (isRemoving())
													|| (getActivity() == null))
												return;
											dialogLoading.dismiss();
											// Raw status Constant.REQUEST_DENIED marks the coupon as status 4.
											if (serverStatus == Constant.REQUEST_DENIED){
												coupon.setStatus(4);
												adapter.notifyDataSetChanged();
											}
											break;
										case Constant.FAIL:
											if ((isDetached()) || (isRemoving())
													|| (getActivity() == null))
												return;
											dialogLoading.dismiss();
											showNotify("领取失败", true);
											break;
										// Any other mapped case only closes the loading dialog,
										// with no notice shown.
										default:
											if ((isDetached()) || (isRemoving())
													|| (getActivity() == null))
												return;
											dialogLoading.dismiss();
											break;
										}
									}
								}, activity);
					}

					// Called on a transport or network failure: closes the loading dialog and
					// shows a failure notice.
					public void onFailure(Throwable error, String content) {
						if ((isDetached()) || (isRemoving())
								|| (getActivity() == null))
							return;
						dialogLoading.dismiss();
						showNotify("请求失败，请检查网络", false);
					}
				});
	}

    private void showNotify(String msg, boolean success) {
		// Built from the static activity rather than getActivity(), so it depends on the
		// two-argument constructor having set that field.
		if (notify == null) {
			View toastRoot = activity.getLayoutInflater().inflate(
					R.layout.app_msg, null);
			Toast toast = new Toast(activity.getApplicationContext());
			toast.setView(toastRoot);
			notify = toast;
			message = (TextView) toastRoot.findViewById(R.id.message);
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

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause under the same tag, which marks the
		// span the dialog is visible.
		MobclickAgent.onPageStart(tag);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}
}
