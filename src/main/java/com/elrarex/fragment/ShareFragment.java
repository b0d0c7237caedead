/*
 * Shows a title-less dialog of share buttons for one item, either a product or a coupon, chosen by
 * which constructor built it. The constructor fixes type and the item, and onSaveInstanceState and
 * onCreate carry all three through a rebuild by the system. onCreateView routes every button to
 * onClick, which branches first on type and then on the view id, and hands the item to a
 * ShareUtils method. The two WeChat buttons close the dialog after sharing, while QQ and Weibo
 * leave it open. onResume and onPause report the dialog to Umeng analytics as a page.
 */
package com.elrarex.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrarex.R;
import com.elrarex.beans.CouponSingleItem;
import com.elrarex.beans.SingleProduct;
import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.ShareUtils;
import com.elrarex.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

public class ShareFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Bound in onCreateView, where each of these and dismis gets this fragment as its click
     * listener.
     */
    private LinearLayout shareQQ, shareWeiBo, share_weixin, share_friends;
    private ImageView dismis;
    /**
     * Both item constructors overwrite this. onClick acts only on 0 (product) or 1 (coupon), so any
     * other value makes every button do nothing.
     */
    private int type = -1;
    /**
     * Used as the page name for the MobclickAgent start and end calls, so both calls always report
     * the same name.
     */
    private String tag = this.getClass().getSimpleName();
    private CouponSingleItem coupon;
    SingleProduct product;

    /** For the system to rebuild a shown dialog; item and type come back from the saved state. */
    public ShareFragment() {
    }

    /**
     * Coupon mode: product stays null, so onClick must never reach the product branch with this
     * instance.
     */
    public ShareFragment(CouponSingleItem coupon) {
        this.coupon = coupon;
        type = 1;
    }

    /**
     * Product mode: coupon stays null.
     */
    public ShareFragment(SingleProduct product) {
        this.product = product;
        type = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containsKey check skips a first creation, whose bundle holds no saved type. On a
        // rebuild all three values come back, and one of coupon or product is null.
        if (savedInstanceState != null && savedInstanceState.containsKey("type")) {
            type = savedInstanceState.getInt("type");
            coupon = (CouponSingleItem) savedInstanceState.getSerializable("coupon");
            product = (SingleProduct) savedInstanceState.getSerializable("product");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both items are written, one of them null. putSerializable requires that each bean class
        // be Serializable.
        outState.putInt("type", type);
        outState.putSerializable("coupon", coupon);
        outState.putSerializable("product", product);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_dialog_layout, container, false);
        shareQQ = (LinearLayout) view.findViewById(R.id.share_qq);
        shareWeiBo = (LinearLayout) view.findViewById(R.id.share_weibo);
        share_weixin = (LinearLayout) view.findViewById(R.id.share_weixin);
        share_friends = (LinearLayout) view.findViewById(R.id.share_friends);
        dismis = (ImageView) view.findViewById(R.id.dismis);
        dismis.setOnClickListener(this);
        share_friends.setOnClickListener(this);
        share_weixin.setOnClickListener(this);
        shareQQ.setOnClickListener(this);
        shareWeiBo.setOnClickListener(this);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature has to run before the dialog gets its content, which DialogFragment
        // sets later from the view returned by onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (type == 0) {

            switch (v.getId()) {
                case R.id.dismis:
                    dismissAllowingStateLoss();
                    break;
                case R.id.share_weixin:
                    // The image is the first entry of getImagepaths, so the product needs at least
                    // one image path. This call differs from share_friends only in the boolean it
                    // passes.
                    ShareUtils.weixinShare(getActivity(), false, product.getpID(), product.getImagepaths().get(0));
                    dismissAllowingStateLoss();
                    break;
                case R.id.share_friends:
                    ShareUtils.weixinShare(getActivity(), true, product.getpID(), product.getImagepaths().get
                            (0));
                    dismissAllowingStateLoss();
                    break;
                case R.id.share_qq:
                    // There is no dismiss here or in the Weibo case, so the dialog stays on screen
                    // after these shares.
                    ShareUtils.qqShare(getActivity(), product);
                    break;
                case R.id.share_weibo:
                    ShareUtils.shareWeiBo(getActivity(), product.getpID());
                    break;
            }
        } else if (type == 1) {
            // These are read on every click in coupon mode, including a click on dismis, and are
            // then passed to each coupon share call.
            SharedPreferencesUtils utils = new SharedPreferencesUtils(getActivity());
            String deviceID = DeviceInfo.instance(getActivity()).imei;
            String userID = utils.getUserId();
            switch (v.getId()) {
                case R.id.dismis:
                    dismissAllowingStateLoss();
                    break;
                case R.id.share_weixin:
                    ShareUtils.weixinShare(getActivity(), false, coupon, deviceID, userID);
                    dismissAllowingStateLoss();
                    break;
                case R.id.share_friends:
                    ShareUtils.weixinShare(getActivity(), true, coupon, deviceID, userID);
                    dismissAllowingStateLoss();
                    break;
                case R.id.share_qq:
                    ShareUtils.qqShare(getActivity(), coupon, deviceID, userID);
                    break;
                case R.id.share_weibo:
                    ShareUtils.shareWeiBo(getActivity(), coupon, deviceID, userID);
                    break;

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same tag, so the analytics time spans the
        // time the dialog is resumed.
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }
}
