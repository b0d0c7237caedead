/*
 * Adds a tappable text footer to a ListView and turns reaching the end of the list, or a tap on
 * that footer, into a single onLoadMore call. The footer text tracks three states: more, loading
 * and done. init registers the list as its own scroll listener, and any caller's listener is kept
 * aside and gets every scroll event passed on. Callers turn paging on with setPullLoadEnable. They
 * answer each onLoadMore with stopLoadMore, or with loadDone after the last page.
 */
package com.elrarex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a footer that asks its listener for the next page when the list is scrolled to
 * the bottom or the footer is tapped. One request at a time: stopLoadMore() ends it, loadDone()
 * ends paging for good.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private static final String TEXT_MORE = "查看更多";
	private static final String TEXT_LOADING = "正在加载...";
	private static final String TEXT_DONE = "已全部加载";

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private TextView mFooter;
	private boolean mEnablePullLoad;
	private boolean mEnablePullRefresh;
	private boolean mPullLoading;
	private boolean mLoadDone;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// super is needed because the overridden setOnScrollListener only stores the caller's
		// listener; without this call the list would get no scroll events.
		super.setOnScrollListener(this);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(pad, pad, pad, pad);
		mFooter.setText(TEXT_MORE);
		// Hidden until setPullLoadEnable(true), so a list that doesn't page shows no footer.
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// After loadDone the done text must stay, so only a list that isn't finished goes back
			// to the more text.
			if (!mLoadDone) {
				mFooter.setText(TEXT_MORE);
			}
		}
	}

	/** Everything is loaded: the footer says so and no more pages are asked for. */
	public void loadDone() {
		mLoadDone = true;
		mPullLoading = false;
		mFooter.setText(TEXT_DONE);
	}

	private void startLoadMore() {
		// mPullLoading allows only one request at a time. onScroll keeps firing while the bottom
		// is on screen, and without this guard each call would ask for another page.
		if (!mEnablePullLoad || mPullLoading || mLoadDone) {
			return;
		}
		mPullLoading = true;
		mFooter.setText(TEXT_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/** The caller's scroll listener is kept beside the list's own. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer is the last item: once it is on screen and there are rows above it, the
		// next page is asked for.
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// Example: 20 rows plus the footer give totalItemCount 21. With 14 as the first visible
		// item and 7 visible, 14 + 7 >= 21 and loading starts. A list holding only the footer has
		// 0 rows and never triggers.
		if (rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}
}
