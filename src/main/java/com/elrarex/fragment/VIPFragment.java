/*
 * Shows the user's coupons in a list, or an empty-state text when there are none. setupView either
 * reuses a filled adapter, parses a JSON response it already holds, or requests "Coupon/<user
 * id>". On success the response is stored in json and setupView runs again, so fetched and
 * passed-in data both go through parseHttpResult. There the coupons are ordered by status before
 * being added to a VIPAdapter. Toasts report an empty result and request outcomes.
 */
package com.elrarex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarex.R;
import com.elrarex.adapter.VIPAdapter;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.CouponItemsVO;
import com.elrarex.beans.CouponSingleItem;
import com.elrarex.db.DBManager;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.SharedPreferencesUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class VIPFragment extends BaseFragment {

    private ListView home_list;
    private VIPAdapter mAdapter;
    private RequestParams httpParams;
    private String getContentUrl;
    Toast notify;
    private TextView empy;
    TextView message;
    boolean type1;
    private DBManager manager;
    private SharedPreferencesUtils utils;
    private JSONObject json;

    /**
     * Builds the list from this response without sending any request.
     */
    public VIPFragment(JSONObject json) {
        this.json = json;
    }

    public VIPFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContentUrl = "Coupon/";
        // Both are created before onCreateView, because loadVIPData reads the token and the user
        // id from utils. onDestroy closes the database.
        utils = new SharedPreferencesUtils(getActivity());
        manager = new DBManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        if (v == null) {
            // Clears the container before inflating. The returned view is attached by the fragment
            // manager, not by inflate.
            container.removeAllViews();
            v = inflater.inflate(R.layout.fragment_vip_layout, container, false);
            home_list = (ListView) v.findViewById(R.id.me_vip_lv);
            empy = (TextView) v.findViewById(R.id.empy);
        }
        setupView();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Every child of the list's parent is removed, not only the list itself.
        super.onDestroyView();
        ((ViewGroup) home_list.getParent()).removeAllViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentUrl = null;
        httpParams = null;
        notify = null;
        message = null;
        manager.closeDB();
        manager = null;
        utils = null;
    }

    private void setupView() {
        // A view made again shows the adapter already filled. Otherwise a response stored in json
        // is parsed again instead of refetching.
        if (mAdapter != null) {
            home_list.setAdapter(mAdapter);
        } else if (json != null) {
            parseHttpResult(json);
        } else {
            loadVIPData();
        }
    }

    private boolean parseHttpResult(JSONObject response) {
        boolean result = false;
        Gson gson = new Gson();
        // Gson maps the response fields onto CouponItemsVO by name.
        CouponItemsVO obj = gson.fromJson(response.toString(), CouponItemsVO.class);
        // Status Constant.NO_RESULT or a missing or empty item list leads to the empty state and a toast.
        if (obj != null && obj.getStatus() != Constant.NO_RESULT && obj.getItems() != null && obj.getItems().size() != 0) {
            // 重新排序
            if (obj.getItems() != null && obj.getItems().size() > 0) {
                // Statuses are compared as strings, so the order is lexicographic: statuses 2, 10,
                // 1 become 1, 10, 2. Collections.sort is stable, so coupons with equal statuses
                // keep the order the server sent.
                Collections.sort(obj.getItems(), new Comparator<CouponSingleItem>() {

                    @Override
                    public int compare(CouponSingleItem lhs, CouponSingleItem rhs) {
                        return String.valueOf(lhs.getStatus())
                                .compareTo(String.valueOf(rhs.getStatus()));

                    }

                });
            }

            // This branch is reached only while mAdapter is null, so the coupons are added once
            // and the list is not filled twice.
            setAdapter(obj.getItems());
            result = true;
        } else {
            showNotify("已加载全部", false);
            home_list.setVisibility(View.GONE);
            empy.setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * The adapter is created and attached only on the first call. Callers in this file always pass
     * a non-empty list, which is appended to what the adapter holds.
     */
    private void setAdapter(List<CouponSingleItem> obj) {
        if (mAdapter == null) {
            mAdapter = new VIPAdapter(getActivity(), getFragmentManager());
            home_list.setAdapter(mAdapter);
        }
        mAdapter.add(obj);
        mAdapter.notifyDataSetChanged();
    }

    private void loadVIPData() {
        RequestParams params = httpParams;
        // The user id goes into the path, so user id 42 requests "Coupon/42". The device imei and
        // the token go in as parameters.
        DeviceInfo info = DeviceInfo.instance(getActivity());
        if (params == null) {
            params = new RequestParams();
            params.put("DName", info.imei);
            params.put("token", utils.getToken());
        }
        AFHttpClient.get("Coupon/" + utils.getUserId(), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                super.onSuccess(statusCode, response);
                int code = response.optInt("status");
                new Constant().InvalidCode(code, new Constant.Invalid() {
                    @Override
                    public void invalid(int code) {
                        switch (code) {
                            case Constant.SUCCESS:
                                if (getActivity() != null) {
                                    // json is set before setupView so that, with mAdapter still
                                    // null, setupView takes the parse branch. A later view
                                    // recreation then reuses the filled adapter.
                                    VIPFragment.this.json = response;
                                    setupView();
                                }

                                break;
                        }

                    }
                }, getActivity());

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On a failed request the toast shows the failure icon, and only while the
                // fragment is attached.
                if (getActivity() != null) {
                    showNotify("请求失败", false);
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() != null) {
                    showNotify("网络错误", false);
                }
            }
        });
    }

    /**
     * The toast view is inflated once and reused, and each call only swaps the text and the left
     * icon. Nothing happens when the fragment has no activity.
     */
    private void showNotify(String msg, boolean success) {
        if (getActivity() != null) {
            if (notify == null) {
                View toast_Root = getActivity().getLayoutInflater().inflate(
                        R.layout.app_msg, null);
                notify = new Toast(getActivity().getApplicationContext());

                notify.setView(toast_Root);
                message = (TextView) toast_Root.findViewById(R.id.message);
            }
            message.setText(msg);
            if (success)
                message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success, 0, 0, 0);
            else
                message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed, 0, 0, 0);
            notify.show();
        }
    }

}
