/*
 * Builds a tabbed brand and category browser from two chained requests. loadData fetches
 * MainView/Brands while a LoadingFragment shows in R.id.content_category. On a mapped SUCCESS,
 * parseHttpResult stores the brands and calls loadCategory, which fetches MainView/category and
 * fills categorys. When at least one category arrives, the loading entry is popped from the back
 * stack and that frame is hidden. initData then builds the ContentFrameAdapter from brands,
 * categories and section titles, and setupViews attaches it to the ViewPager and both indicators.
 * A failure in either stage shows a RefreachFragment whose retry restarts from the brand request.
 */
package com.elrarex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.elrarex.R;
import com.elrarex.adapter.ContentFrameAdapter;
import com.elrarex.base.BaseActivity;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.BrandWholeView;
import com.elrarex.beans.BrandWholeViewItem;
import com.elrarex.beans.ContentStruct;
import com.elrarex.beans.SingleCategoryVO;
import com.elrarex.beans.TitleStruct;
import com.elrarex.db.DBManager;
import com.elrarex.fragment.RefreachFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.views.LoadingFragment;
import com.elrarex.views.TabPageIndicator;
import com.elrarex.views.UnderlinePageIndicatorEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity {

    /**
     * Number of tabs, set by initData from the length of R.array.sections.
     */
    private int COUNT = 0;
    private List<ContentStruct> mContentList;
    private List<TitleStruct> mTitleList;
    private ViewPager mPager;
    private ContentFrameAdapter mContentAdapter;
    private TabPageIndicator mTabPageIndicator;
    private UnderlinePageIndicatorEx mUnderlinePageIndicator;
    private List<BrandWholeViewItem> brands = new ArrayList<BrandWholeViewItem>();
    private List<SingleCategoryVO> categorys = new ArrayList<SingleCategoryVO>();
    private LinearLayout catelayout;
    /**
     * Read by both requests; while it is null, each request builds its own parameter set.
     */
    RequestParams httpParams;
    boolean type;
    /**
     * Frame that holds the loading and retry fragments; it is hidden once the category tabs are
     * ready.
     */
    private FrameLayout layout;
    private LoadingFragment fragment;
    private FragmentTransaction ft;

    @Override
    public void setViewByXml() {
        setContentView(R.layout.activity_category_layout);
        manager = new DBManager(this);
        setTitle("分类筛选");
    }

    @Override
    public void findViewByID(Bundle savedInstanceState) {

    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.getSupportActionBar().setHomeButtonEnabled(true);
    this.getSupportActionBar().setTitle("分类");
    layout = (FrameLayout) findViewById(R.id.content_category);

    }

    private DBManager manager;

    /**
     * Gson maps the whole response onto BrandWholeView. A null result or an empty item list
     * returns false before brands is touched and without requesting categories.
     */
    private boolean parseHttpResult(JSONObject response) {

        Gson gson = new Gson();
        BrandWholeView obj = gson.fromJson(response.toString(), BrandWholeView.class);
        if (obj == null || obj.getItems().size() == 0) return false;

        // A retry reruns the brand request, so the brands of an earlier answer are dropped first.
        brands.clear();
        brands.addAll(obj.getItems());

        // The category request is chained here, so categories are fetched only after a non-empty
        // brand answer.
        loadCategory();

        return true;
    }

    @Override
    public void content() {
        loadData();
    }

    private void loadData() {
       RequestParams params = httpParams;
       if (params == null) {
           params = new RequestParams();
           params.put("u_id",utils.getUserId());
           params.put("DName",info.imei);
           params.put("token", utils.getToken());
           // screenSizeHeight comes first, e.g. 1920 and 1080 give "1920x1080".
           params.put("resolution",info.screenSizeHeight + "x" +info.screenSizeWidth);
       }
        AFHttpClient.get("MainView/Brands", params, new JsonHttpResponseHandler() {
            private int status;

            @Override
            public void onStart() {
                  // Unlike the later swaps, this transaction goes on the back stack under "aa".
                  // That is what lets popBackStack in loadCategory remove the loading view.
                  ft = getSupportFragmentManager().beginTransaction();
                 fragment = LoadingFragment.newInstance();
                ft.add(R.id.content_category, fragment);
                ft.addToBackStack("aa");
                ft.commitAllowingStateLoss();
            }

            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                super.onSuccess(statusCode, response);
                status = response.optInt("status");

                new Constant().InvalidCode(status, new Constant.Invalid() {


                    @Override
                    public void invalid(int code) {
                        // code is InvalidCode's mapped value; FAIL and REQUEST_ERROR both fall
                        // back to the retry view.
                        switch (code) {
                            case Constant.FAIL:
                                if (!isFinishing()) refrechView();
                                break;
                            case Constant.SUCCESS:
                                // The boolean result is not used here; an empty brand answer just
                                // stops the chain before the category request.
                                if (!isFinishing()) parseHttpResult(response);
                                break;
                            case Constant.REQUEST_ERROR:
                                if (!isFinishing())  refrechView();
                                break;
                            default:
                                break;
                        }
                    }
                },CategoryActivity.this);

            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (!isFinishing()) {
                    refrechView();
                }
            }

            @Override
            public void onFinish() {
               if (!isFinishing()) refrechView();
            }
        });
    }

    /**
     * Replaces the contents of R.id.content_category with a retry view whose callback reruns
     * loadData, so a retry starts again at the brand request.
     */
    public void refrechView() {
        RefreachFragment ref = new RefreachFragment();
        ref.setOnRefrechListener(new RefreachFragment.OnRefreachListener() {

            @Override
            public void refreach() {
                loadData();
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_category,ref)
                .commitAllowingStateLoss();
    }

    private void loadCategory() {

        RequestParams params = httpParams;
        if (params == null) {
            params = new RequestParams();
            params.put("u_id",utils.getUserId());
            params.put("DName",info.imei);
            params.put("token", utils.getToken());
            params.put("resolution",info.screenSizeHeight + "x" +info.screenSizeWidth);
        }

        // This handler's onStart adds nothing, so the loading view from the brand request stays up
        // during this request.
        AFHttpClient.get("MainView/category", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                super.onSuccess(statusCode, response);

                int code = response.optInt("status");
                new Constant().InvalidCode(code,  new Constant.Invalid() {
                    @Override
                    public void invalid(int code) {
                        switch (code) {
                            case Constant.FAIL:
                                if (!isFinishing()) refrechView();
                                break;
                            case Constant.SUCCESS:
                                if (!isFinishing()) {
                                    JSONArray arr = response.optJSONArray("categories");
                                    SingleCategoryVO vo = null;
                                    if (arr != null && arr.length() > 0) {
                                        for(int i = 0; i< arr.length(); i++){
                                            JSONObject jo = arr.optJSONObject(i);
                                            try {
                                                // Each top-level entry becomes a SingleCategoryVO
                                                // with its children from getChils. level is cast to
                                                // byte, which keeps the low 8 bits: 2 stays 2, while
                                                // 300 would become 44.
                                                vo = new SingleCategoryVO(jo.optString("id"), (byte) jo.optInt("level"), jo.optString("parentid"), jo.optString("categoryname"), getChils(jo), jo.optString("imagePath"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            categorys.add(vo);
                                        }
                                    }
                                    // With an empty list nothing below runs, so the pager is never
                                    // set up.
                                    if (categorys != null && categorys.size() != 0) {
                                        // popBackStack reverses the back-stack transaction from
                                        // loadData's onStart, which removes the LoadingFragment
                                        // before the frame is hidden. initData must run before
                                        // setupViews, because mContentAdapter is created in
                                        // initData and setupViews hands it to the pager.
                                        getSupportFragmentManager().popBackStack();
                                        layout.setVisibility(View.GONE);
                                        initData();
                                        setupViews();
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
                },CategoryActivity.this);
            }

            // Reads one level of "childCategory". Children are built with a null child list, so
            // the tree is at most two levels deep. The method returns an empty list, never null,
            // when the array is missing or empty. getJSONObject throws a JSONException for an
            // element that isn't an object, and it propagates to the caller's catch.
            private List<SingleCategoryVO> getChils(JSONObject job) throws Exception {
                JSONArray arr = job.optJSONArray("childCategory");
                List<SingleCategoryVO> vos = new ArrayList<>();
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jj = arr.getJSONObject(i);
                        SingleCategoryVO v = new SingleCategoryVO(jj.optString("id"), (byte) jj.optInt("level"), jj.optString("parentid"), jj.optString("categoryname"), null, jj.optString("imagePath"));
                        vos.add(v);
                    }
                    return vos;
                }
                return vos;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (!isFinishing()) {
                    refrechView();
                }
            }

            @Override
            public void onFinish() {
               if (!isFinishing()) refrechView();
            }
        });
    }

    /**
     * Needs initData first, since mContentAdapter is only created there. The tab indicator passes
     * its page-change events to the underline indicator so the underline follows the selected tab.
     */
    private void setupViews() {
        catelayout = (LinearLayout) findViewById(R.id.category_layout);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mContentAdapter);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        mTabPageIndicator.setViewPager(mPager);
        mUnderlinePageIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.underline_indicator);
        mUnderlinePageIndicator.setViewPager(mPager);
        mUnderlinePageIndicator.setFades(false);
        mTabPageIndicator.setOnPageChangeListener(mUnderlinePageIndicator);
    }

    private void initData() {

        // Titles come from R.array.sections, one TitleStruct per entry, so a two-entry array
        // yields two tabs. The adapter is then handed the brands and categorys fields together
        // with these titles.
        mTitleList = new ArrayList<TitleStruct>();

        String[] arrStrings = getResources().getStringArray(R.array.sections);

        COUNT = arrStrings.length;
        TitleStruct title;
        for (int i = 0; i < COUNT; i++) {
            title = new TitleStruct(arrStrings[i]);
            mTitleList.add(title);
        }

        mContentAdapter = new ContentFrameAdapter(getSupportFragmentManager());
        mContentAdapter.setBrandList(brands);
        mContentAdapter.setCategoryList(categorys);
        mContentAdapter.setTitleList(mTitleList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity on the first press instead of first popping the loading
        // fragment's back-stack entry, which default back handling would do. Repeats from a held
        // key go to the superclass.
        if (keyCode ==  KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Every options item, including the home button enabled in findViewByID, finishes the
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
