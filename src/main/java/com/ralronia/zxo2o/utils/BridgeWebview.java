/*
 * Connects a WebView to an Activity: it enables script, exposes the Activity to page script under
 * the name bridge, and sends MSG_WEBVIEW_LOAD_OK to the given handler on each finished page load;
 * call_js later runs a named page function with a JSON argument on the main thread.
 */
package com.ralronia.zxo2o.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralronia.zxo2o.BaseActivity;

import org.json.JSONObject;

/**
 * WebView 与 Java 的桥: 页面以 window.bridge.bridge_call(fun, data) 调用Activity,
 * Activity 以 call_js 调用页面的函数
 * 
 */
public class BridgeWebview {

	/* 页面JS中桥的名字 */
	public static final String BRIDGE_NAME = "bridge";

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public static void initBridgeWebview(WebView webView, Activity activity,
			final Handler handler) {

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(activity, BRIDGE_NAME);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				handler.sendEmptyMessage(BaseActivity.MSG_WEBVIEW_LOAD_OK);
			}
		});
	}

	/* 在UI线程调用页面的JS函数 fun(json) */
	public static void call_js(final WebView webView, final String fun,
			final JSONObject json) {

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// The JSON text is inserted as a script literal, so fun f with {"a":1} runs
				// f({"a":1}).
				webView.evaluateJavascript(fun + "(" + json + ")", null);
			}
		});
	}

}
