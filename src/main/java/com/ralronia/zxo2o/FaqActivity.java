/*
 * Shows the FAQ page from the app's assets in the base WebView screen. Its only bridge action,
 * click_but_back, closes the screen, and every bridge call returns null.
 */
package com.ralronia.zxo2o;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

public class FaqActivity extends BaseHomeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getActivityLayoutID() {
		return R.layout.activity_faq;
	}
	
	@Override
	public int getWebViewID() {
		return R.id.webview;
	}

	@Override
	public String getLoadUrl() {
		return "file:///android_asset/guis/faq/index.html";
	}

	@Override
	protected void initCacheData() {
		super.initCacheData();
	}

	/**
	 * No network data is loaded for this page.
	 */
	@Override
	protected void initNetData() {
		
	}

	@JavascriptInterface
	public String bridge_call(String fun, String data) {
		if (fun.equalsIgnoreCase("click_but_back")) {
			finish();
		}
		return null;
	}
	
}
