/*
 * Hosts the main index page inside the activity_qx layout. Unlike MainActivity it defines no
 * bridge_call handler, and its overrides only supply the layout, WebView id and URL.
 */
package com.ralronia.zxo2o;

import android.os.Bundle;

public class QxActivity extends BaseHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getActivityLayoutID() {
        return R.layout.activity_qx;
    }

    @Override
    public int getWebViewID() {
        return R.id.webview;
    }

    @Override
    public String getLoadUrl() {
        return "file:///android_asset/guis/main/index.html";
    }

    @Override
    protected void initCacheData() {
        super.initCacheData();
    }

    @Override
    protected void initNetData() {

    }

}
