/*
 * Sets up a screen whose content is a WebView and leaves the layout, WebView id, start URL and two
 * data loaders to subclasses. onCreate sets the layout, hides the action bar and takes the shared
 * cache, socket and JSON-cache singletons, and only then prepares the WebView with mBaseHandler.
 * When that handler receives MSG_WEBVIEW_LOAD_OK it runs initCacheData and then initNetData, so
 * subclass loaders run only after that message and can rely on the fields set in onCreate.
 * checkNetwork shows a dialog that can open the Wi-Fi settings when no connection is found.
 */
package com.ralronia.zxo2o;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;
import com.ralronia.zxo2o.net.NetJsonCache;
import com.ralronia.zxo2o.net.SHDatagramSocket;
import com.ralronia.zxo2o.net.SHSocket;
import com.ralronia.zxo2o.utils.BridgeWebview;
import com.ralronia.zxo2o.utils.Config;
import com.ralronia.zxo2o.utils.HBCache;
import com.ralronia.zxo2o.utils.Utils;

public abstract class BaseActivity extends ActionBarActivity{
 
	private static final String TAG= "BaseActivity";
	private static ILog L = Logger.getLogger();
	protected WebView mWebView= null;
	protected HBCache mHbCache=null;
	protected NetJsonCache mNetJsonCache= null;
	protected SHSocket mShSocket= null;
	protected SHDatagramSocket mShDatagramSocket= null;
	public static final int MSG_WEBVIEW_LOAD_OK= 101;
	
	/**
	 * Created during activity construction, so it uses that thread's looper. Cache data is always
	 * pushed before network data.
	 */
	protected Handler mBaseHandler= new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WEBVIEW_LOAD_OK:
				initCacheData();
				initNetData();
				break;	
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(getActivityLayoutID());
		ActionBar actionBar= this.getSupportActionBar();
		actionBar.hide();
		mHbCache=HBCache.getInstance(getApplicationContext());
		mShSocket= SHSocket.getInstance();
		mShDatagramSocket= SHDatagramSocket.getInstance();
		mNetJsonCache= NetJsonCache.getInstance();
		// Must follow the singleton lookups above, because the handler given to the bridge may run
		// initCacheData and initNetData, which read those fields.
		initWeb();
	}
	
	private void initWeb() {
		mWebView= (WebView)this.findViewById(getWebViewID());
		// If the layout has no view with getWebViewID(), mWebView stays null and bridge setup and
		// page loading are both skipped.
		if (mWebView!=null) {
			BridgeWebview.initBridgeWebview(mWebView, this, mBaseHandler);
			// Color 0 is fully transparent, so the layout behind the page shows through.
			mWebView.setBackgroundColor(0);
			mWebView.loadUrl(getLoadUrl());
		}
	}

	protected abstract void initCacheData();
	
	protected abstract void initNetData();
	
	protected abstract int getWebViewID();
	
	protected abstract int getActivityLayoutID();
	
	protected abstract String getLoadUrl();
	
	protected void checkNetwork() {
		Utils.refreshNetwork(this);
		if (!Config.Is_Network_Connect) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("网络连接");
			builder.setMessage("当前无网络连接，点击确定打开wifi界面.");
			// The positive button starts the system Wi-Fi settings screen through its action
			// string. The negative button has no listener and only closes the dialog.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction("android.settings.WIFI_SETTINGS");
					startActivity(intent);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create();
			builder.show();
		}
	}
	
}
