/*
 * Runs a bundled HTML service page in the WebView that BaseHomeActivity sets up, and reacts to
 * calls its script makes through bridge_call. The overridden getters supply the layout, the
 * WebView id and the asset URL. A "click_but_back" call closes the screen. A "page_open" call
 * reads page_name, data-type and id from a JSON string. For six known page names it then starts
 * OrderActivity with the type, the id and a title fixed by the page name.
 */
package com.ralronia.zxo2o;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;

import org.json.JSONObject;

public class SericeActivity extends BaseHomeActivity {
    private static final String TAG = "SericeActivity";
    /**
     * One logger shared by every instance; this class uses it only for the page-name debug line.
     */
    private static ILog L = Logger.getLogger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getActivityLayoutID() {
        return R.layout.activity_serice;
    }

    @Override
    public int getWebViewID() {
        return R.id.webview;
    }

    @Override
    public String getLoadUrl() {
        return "file:///android_asset/guis/service/index.html";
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
        if(fun.equalsIgnoreCase("click_but_back")){
            finish();
        }else if(fun.equalsIgnoreCase("page_open")){

            // These defaults stand when a key is missing or the JSON fails to parse, and keys read
            // before a failure keep their values. For example, with
            // {"page_name":"page_qxkt","data-type":"x"} getInt throws on "x", so the page name
            // survives with type 0 and id 0, and OrderActivity still starts.
            String _page_name ="";
            int _data_type =0;
            int _id =0;
            try {
                JSONObject obj = new JSONObject(data);
                if(obj.has("page_name")){
                    _page_name =obj.getString("page_name");
                }else{
                    _page_name ="";
                }

                if(obj.has("data-type")){
                    _data_type =obj.getInt("data-type");
                }else{
                    _data_type =0;
                }

                if(obj.has("id")){
                    _id =obj.getInt("id");
                }else{
                    _id =0;
                }
                if(obj.has("title_s")){
                    obj.getString("title_s");
                }
            }catch(Exception ex){

            }
            L.d(TAG, "page_name " + _page_name);
            // Matching ignores case, so "PAGE_WXKT" takes the page_wxkt branch. The six branches
            // differ only in the title extra, an empty or unrecognised name opens nothing, and the
            // extras reuse the payload's own key names.
            if(_page_name.equalsIgnoreCase("page_qxkt")){
                Intent intent =new Intent();
                intent.setClass(SericeActivity.this,OrderActivity.class);
                intent.putExtra("data-type",_data_type);
                intent.putExtra("id", _id);
                intent.putExtra("title", "空调清洗");
                startActivity(intent);
            }else if(_page_name.equalsIgnoreCase("page_wxkt")){
                Intent intent =new Intent();
                intent.setClass(SericeActivity.this,OrderActivity.class);
                intent.putExtra("data-type",_data_type);
                intent.putExtra("id", _id);
                intent.putExtra("title", "空调维修");
                startActivity(intent);
            }else if(_page_name.equalsIgnoreCase("page_jfkt")){
                Intent intent =new Intent();
                intent.setClass(SericeActivity.this,OrderActivity.class);
                intent.putExtra("data-type",_data_type);
                intent.putExtra("id", _id);
                intent.putExtra("title", "空调加氟");

                startActivity(intent);
            }else if(_page_name.equalsIgnoreCase("page_azkt")){
                Intent intent =new Intent();
                intent.setClass(SericeActivity.this,OrderActivity.class);
                intent.putExtra("data-type",_data_type);
                intent.putExtra("id", _id);
                intent.putExtra("title", "空调安装");
                startActivity(intent);

            }else if(_page_name.equalsIgnoreCase("page_yjkt")){
                Intent intent =new Intent();
                intent.setClass(SericeActivity.this,OrderActivity.class);
                intent.putExtra("data-type",_data_type);
                intent.putExtra("id", _id);
                intent.putExtra("title", "空调移机");
                startActivity(intent);

            }else if(_page_name.equalsIgnoreCase("page_gdkt")){
                Intent intent =new Intent();
                intent.setClass(SericeActivity.this,OrderActivity.class);
                intent.putExtra("data-type",_data_type);
                intent.putExtra("id", _id);
                intent.putExtra("title", "更多服务");
                startActivity(intent);

            }

        }
        return null;
    }

}
