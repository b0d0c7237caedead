/*
 * Shows the user's subscribed books in a list, or an empty-state text when there are none.
 * setupView picks the data source: a list passed to the constructor, a JSON response passed to the
 * constructor, or a GET to "UserAction/book". A response goes through parseHttpResult, which fills
 * the adapter at once. It then writes the books to the local database on a background thread. That
 * thread and onDestroy lock on the fragment, so the database is not closed in the middle of a
 * write.
 */
package com.elrarex.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarex.R;
import com.elrarex.adapter.SubscribeAdapter;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.SingleBookItem;
import com.elrarex.beans.UserBookVO;
import com.elrarex.db.DBManager;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.SharedPreferencesUtils;
import com.elrarex.views.LoadingFragment;

import java.util.List;

import org.json.JSONObject;

public class SubscribeFragment extends BaseFragment {

    private ListView home_list;
    private SubscribeAdapter mAdapter;
    private RequestParams httpParams;
    private String getContentUrl;
    Toast notify;
    private TextView empy;
    TextView message;
    boolean type1;
    private DBManager manager;
    private SharedPreferencesUtils utils;
    List<SingleBookItem> objs;
    /**
     * Static, so every instance shares one reference, and each onCreate replaces it with the
     * result of DeviceInfo.instance.
     */
    private static DeviceInfo info;
    private JSONObject json;

    /**
     * List mode: setupView passes this list straight to setAdapter, and a null list still falls
     * through to a network load.
     */
    public SubscribeFragment(List<SingleBookItem> objs) {
        this.objs = objs;
    }

    /**
     * JSON mode: the given response is parsed as if it had just come from the server.
     */
    public SubscribeFragment(JSONObject json) {
        this.json = json;
    }

    public SubscribeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContentUrl = "UserAction/book";
        // These are created before onCreateView, which runs later in the lifecycle, because
        // setupView there can reach loadData, and loadData reads utils and info.
        utils = new SharedPreferencesUtils(getActivity());
        manager = new DBManager(getActivity());
        info = DeviceInfo.instance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        if (v == null) {
            // Clears whatever the container already holds. inflate is given attachToRoot false, so
            // the fragment manager attaches the returned view.
            container.removeAllViews();
            v = inflater.inflate(R.layout.fragment_subscribe_layout, container, false);
            home_list = (ListView) v.findViewById(R.id.me_subscribe_lv);
            empy = (TextView) v.findViewById(R.id.empy);
        }
        // Runs after home_list and empy are bound, because each branch of setupView writes to
        // them.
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
        super.onDestroyView();
        ((ViewGroup) home_list.getParent()).removeAllViews();
    }

    @Override
    public synchronized void onDestroy() {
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
        // A view made again shows the adapter already filled. Else a JSON response takes precedence.
        // With no JSON and a null list, setAdapter falls through to a network load.
        if (mAdapter != null) {
            home_list.setAdapter(mAdapter);
        } else if (json == null) {
            setAdapter(objs);
        } else {
            parseHttpResult(json);
        }
    }

    private boolean parseHttpResult(JSONObject response) {
        boolean result = false;
        Gson gson = new Gson();
        // Gson maps the response fields onto UserBookVO by name.
        final UserBookVO obj = gson.fromJson(response.toString(), UserBookVO.class);
        System.out.println(obj.getStatus());
        // A non-empty list is shown and then written to the local cache. An empty or missing list
        // shows the empty state instead.
        if (obj != null && obj.getBookItem() != null && obj.getBookItem().size() != 0) {
            // The list is filled at once on the calling thread. The cache write below only follows
            // it.
            setAdapter(obj.getBookItem());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread. The cache is rewritten only when the manager reports
                    // a change, and delete-then-add replaces every cached book with this response
                    // under the current user id. onDestroy closes the database under the same
                    // lock: after it, nothing is done.
                    synchronized (SubscribeFragment.this) {
                        if (manager == null) return;
                        boolean isupdata = manager.isUpdateBooksForCarch(obj.getBookItem());
                        if (isupdata) {
                            manager.deleteAllBook();
                            manager.addBook(obj.getBookItem(), utils.getUserId());
                        }
                    }
                }
            }).start();

            result = true;
        } else {
            // The toast uses the failure icon. The list is hidden and the empty text shown in its
            // place.
            showNotify("已加载全部", false);
            home_list.setVisibility(View.GONE);
            empy.setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * The adapter is created and attached only once per fragment. A non-null list is added to what
     * it already holds, so a list of 3 books followed by another 3 gives 6 rows. A null list means
     * nothing was passed in, and a request is sent instead.
     */
    private void setAdapter(List<SingleBookItem> obj) {
        if (mAdapter == null) {
            mAdapter = new SubscribeAdapter(getActivity(), getFragmentManager());
            home_list.setAdapter(mAdapter);
        }
        if (obj == null) {
            loadData(0);
        } else {
            mAdapter.add(obj);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The custom toast view is inflated once and reused, and only its text and left icon change
     * per call. Nothing happens while the fragment is not attached.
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

    private void loadData(int pageStart) {
        // Each request carries the user id, the device imei, the token and the screen size written
        // as height x width, for example 1920x1080.
        RequestParams params = httpParams;
        if (params == null) {
            params = new RequestParams();
            params.put("u_id", utils.getUserId());
            params.put("DName", info.imei);
            params.put("token", utils.getToken());
            params.put("resolution", new StringBuilder(String.valueOf(info.screenSizeHeight)).append("x")
                    .append(info.screenSizeWidth).toString());

        }
        AFHttpClient.get("UserAction/book", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The loading fragment goes into content_frame. commitAllowingStateLoss keeps the
                // commit from throwing if the activity has already saved its state.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                LoadingFragment df = LoadingFragment.newInstance();
                ft.add(R.id.content_frame, df);
                ft.commitAllowingStateLoss();
            }

            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                super.onSuccess(statusCode, response);
                // The status comes from the response body. Constant.InvalidCode calls back with
                // the code, and only Constant.SUCCESS is parsed. The getActivity check skips a
                // response that arrives after the fragment has been detached.
                int code = response.optInt("status");
                new Constant().InvalidCode(code, new Constant.Invalid() {
                    @Override
                    public void invalid(int code) {
                        switch (code) {
                            case Constant.SUCCESS:
                                if (getActivity() != null) {
                                    parseHttpResult(response);
                                }

                                break;
                        }

                    }
                }, getActivity());
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
