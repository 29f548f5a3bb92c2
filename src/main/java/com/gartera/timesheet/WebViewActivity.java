/*
 * Shows the page named by the launching intent's data URI in a full-screen WebView. onCreate
 * builds and sets up the view, and the URL is loaded in onPostCreate and again on each new intent.
 * loadIntentUrl reads the URL from getIntent() rather than from its argument, so onNewIntent
 * replaces the stored intent first.
 */
package com.gartera.timesheet;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class WebViewActivity extends SherlockFragmentActivity {

	private WebView webView;

	protected String getUrl() {
		return getIntent().getDataString();
	} // getUrl

	protected void loadIntentUrl(Intent intent) {
		// History is cleared on each load so Back does not return to pages from an earlier intent.
		webView.clearHistory();
		webView.requestFocus();
		webView.loadUrl(getUrl());
	} // loadIntentUrl

	@Override
	public void onBackPressed() {
		// Back walks the page history before leaving the activity.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	} // onBackPressed

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		webView = new WebView(this);
		webView.setId(ViewIds.web);
		webView.setBackgroundColor(android.graphics.Color.WHITE);
		webView.setWebViewClient(new SchemeWebViewClient());

		final WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Network loads are blocked and caching is off, so pages can only come from non-network
		// sources.
		settings.setBlockNetworkLoads(true);
		settings.setGeolocationEnabled(false);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setDefaultFontSize(14);

		setContentView(webView);
	} // onCreate

	@Override
	protected void onDestroy() {
		webView.clearHistory();
		super.onDestroy();
	} // onDestroy

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		loadIntentUrl(intent);
	} // onNewIntent

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	} // onOptionsItemSelected

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		loadIntentUrl(getIntent());
	} // onPostCreate

} // WebViewActivity
