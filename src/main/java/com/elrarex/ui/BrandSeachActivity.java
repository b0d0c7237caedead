/*
 * Shows the products of one brand, whose name arrives in the "brandname" intent extra and is also
 * the screen title. loadData sends a GET to MainView/Brands/<encoded name> with user, device and
 * city parameters, and a LoadingFragment fills R.id.container while it runs. The response status
 * goes through Constant.InvalidCode. A mapped SUCCESS replaces the container with a HomeFragment
 * built from the response. FAIL, REQUEST_ERROR and a network failure replace it with a
 * RefreachFragment whose retry calls loadData again. showNotify reports empty results and network
 * errors in a custom toast.
 */
package com.elrarex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.baseurl.Constant;
import com.elrarex.fragment.HomeFragment;
import com.elrarex.fragment.RefreachFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.views.LoadingFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BrandSeachActivity extends BaseActivity {

    /**
     * Set from the intent in findViewByID and read by loadData for both the request path and the
     * HomeFragment.
     */
    private String brandname;

    /**
     * Percent-encoded form of brandname, used as the last segment of the request path.
     */
    private String encode_name;

    @Override
    public void setViewByXml() {
        setContentView(R.layout.content_container);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void findViewByID(Bundle savedInstanceState) {
         brandname = getIntent().getStringExtra("brandname");
        setTitle(brandname);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void content() {
        loadData();
    }

    private void loadData() {
        RequestParams params  = new RequestParams();
        params.put("DName",info.imei);
        params.put("u_id",utils.getUserId());
        params.put("token",utils.getToken());
        params.put("city", utils.getCity());
        // screenSizeHeight comes first, e.g. screenSizeHeight 1920 and screenSizeWidth 1080 give
        // "1920x1080".
        params.put("resolution",info.screenSizeHeight + "x" +info.screenSizeWidth);
        // The name becomes a URL path segment, so non-ASCII characters are sent as %XX UTF-8
        // bytes and a space as %20 (a '+' is literal in a path). UTF-8 is always supported, so
        // the catch is not reached in practice.
        try {
            encode_name = URLEncoder.encode(brandname,"UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, brandname "A B" makes the path argument "MainView/Brands/A%20B".
        AFHttpClient.get("MainView/Brands/"+ encode_name, params, new JsonHttpResponseHandler() {

            private int serverStatus;

            @Override
            public void onStart() {
                // The loading view is added rather than swapped in, so it stays until a later
                // replace on R.id.container removes it.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                LoadingFragment fragment = LoadingFragment.newInstance();
                ft.add(R.id.container, fragment);
                ft.commit();
            }

            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                // The raw status is kept because the callback receives InvalidCode's mapped code.
                // The NO_RESULT (205) check below tests this raw value, not the mapped one.
                serverStatus = response.optInt("status");

                new Constant().InvalidCode(serverStatus, new Constant.Invalid() {


                    @Override
                    public void invalid(int code) {
                        // code is InvalidCode's mapped value. Each branch checks isFinishing so
                        // that no fragment transaction runs on a closing activity.
                        switch (code) {
                            case Constant.FAIL:
                                if (!isFinishing()) refrechView();
                                break;
                            case Constant.SUCCESS:
                                if (BrandSeachActivity.this != null && !isFinishing()) {
                                    HomeFragment fragment = new HomeFragment(response,brandname,Constant.BRAND);
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    // commitAllowingStateLoss lets the swap go through even when
                                    // the callback arrives after the activity saved its state,
                                    // where commit would throw; the swap is then lost on a
                                    // restore.
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.container, fragment)
                                            .commitAllowingStateLoss();

                                    // This is only reached after InvalidCode has mapped the raw
                                    // status to SUCCESS, so an empty answer still installs the
                                    // HomeFragment and then adds the toast.
                                    if(serverStatus == Constant.NO_RESULT) {
                                    showNotify("没有商品",false);
                                    }
                                }
                                break;
                            case Constant.REQUEST_ERROR:
                                if (!isFinishing())  refrechView();
                                break;
                            default:
                                break;
                        }
                    }
                },BrandSeachActivity.this);

            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (!isFinishing()) {
                    refrechView();
                       showNotify("网络错误",false);
                }
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {
                    refrechView();
                    showNotify("网络错误",false);
                }
            }
        });
    }

    Toast notify;
    TextView message;
    /**
     * The toast and its message view are inflated on the first call and reused afterwards, so
     * repeated calls update one toast instead of building new views. success picks icon_success or
     * icon_failed as the message's left drawable.
     */
    private void showNotify(String msg, boolean success){
        if (this != null) {
            if (notify == null) {
                View root = getLayoutInflater().inflate(R.layout.app_msg, null);

                notify = new Toast(getApplicationContext());
                notify.setView(root);

                message = (TextView) root.findViewById(R.id.message);
            }
            message.setText(msg);
            if (success) message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success, 0, 0,0);
            else message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed, 0, 0,0);
            notify.show();
        }
    }

    public void refrechView() {
        // Swaps whatever R.id.container holds, whether the loading view or the results, for a
        // retry view. Its refreach callback reruns loadData, which builds fresh parameters and a
        // new loading view.
        RefreachFragment ref = new RefreachFragment();
        ref.setOnRefrechListener(new RefreachFragment.OnRefreachListener() {

            @Override
            public void refreach() {
                loadData();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container,ref)
                .commitAllowingStateLoss();
    }

    /**
     * Clicks routed here are ignored, and menu item clicks report unhandled by returning false.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
