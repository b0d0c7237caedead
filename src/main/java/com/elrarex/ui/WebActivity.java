/*
 * Displays one web page in a WebView. invoke starts it with the URL and title as extras, and
 * content loads the URL into the view that findViewByID configured.
 */
package com.elrarex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;

/**
 * Shows the page at the "url" extra, with the "title" extra in the action bar.
 */
public class WebActivity extends BaseActivity {
	private WebView webView;

	public static void invoke(Context context, String url, String title) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	public void setViewByXml() {
		setContentView(R.layout.activity_web_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void findViewByID(Bundle savedInstanceState) {
		setTitle(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.web_view);
		// JavaScript is enabled, so loaded pages can run their scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void content() {
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item closes the screen; the only one set up here is the home-as-up arrow.
		finish();
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView history and leaves the activity only when no
		// history is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
