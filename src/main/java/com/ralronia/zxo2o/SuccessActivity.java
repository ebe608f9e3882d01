/*
 * Shows a bundled order-success page and fills it with the sn_order, sname, e_time and adderss
 * extras from the launching Intent. onCreate copies the four string extras into fields. It then
 * installs a WebViewClient whose onPageFinished sends them as one JSON object to the page's
 * "binds" function through BridgeWebview.call_js. A "click_but_back" call from the page finishes
 * the activity.
 */
package com.ralronia.zxo2o;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralronia.zxo2o.utils.BridgeWebview;

import org.json.JSONObject;

public class SuccessActivity extends BaseHomeActivity {
    private Intent intent =null;
    private String sn_order="";
    private String sname="";
    private String e_time="";
    private String adderss="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent =getIntent();
        // getStringExtra gives null for a missing extra, and JSONObject.put with a null value
        // leaves that key out, so the page receives only the extras that were present.
        sn_order=intent.getStringExtra("sn_order");
        sname=intent.getStringExtra("sname");
        e_time=intent.getStringExtra("e_time");
        adderss=intent.getStringExtra("adderss");
        try {
            if(mWebView!=null){
                // Sending the data from onPageFinished waits until the page has loaded, so its
                // binds function can exist when called; any failure while building or sending the
                // object is ignored.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        try {
                            JSONObject paramas = new JSONObject();
                            paramas.put("sn_order", sn_order);
                            paramas.put("sname", sname);
                            paramas.put("e_time", e_time);
                            paramas.put("adderss", adderss);
                            BridgeWebview.call_js(mWebView, "binds", paramas);
                        } catch (Exception ex) {


                        }

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getActivityLayoutID() {
        return R.layout.activity_success;
    }

    @Override
    public int getWebViewID() {
        return R.id.webview;
    }

    @Override
    public String getLoadUrl() {
        return  "file:///android_asset/guis/order/success.html";
    }

    @Override
    protected void initCacheData() {

        super.initCacheData();
    }

    @Override
    protected void initNetData() {

    }

    @JavascriptInterface
    public String bridge_call(String fun, String data) {
        if(fun.equalsIgnoreCase("click_but_back")) {
            finish();
        }
        return null;
    }

}
