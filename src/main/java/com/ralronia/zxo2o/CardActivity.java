/*
 * Shows the card page from the app's assets in the base WebView screen. It handles the page's
 * bridge calls: going back, opening the membership application screen, or placing a phone call.
 */
package com.ralronia.zxo2o;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;

import org.json.JSONObject;

public class CardActivity extends BaseHomeActivity {

	private static final String TAG= "CardActivity";
	private static ILog L = Logger.getLogger();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getActivityLayoutID() {
		return R.layout.activity_card;
	}
	
	@Override
	public int getWebViewID() {
		return R.id.webview;
	}

	@Override
	public String getLoadUrl() {
		return "file:///android_asset/guis/card/index.html";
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
		if (fun.equalsIgnoreCase("click_but_back")) {
			finish();
		}else if (fun.equalsIgnoreCase("page_open")) {
			String _page_name="";
			int _data_type=0;
			int _id=0;
			try {
				// Absent keys fall back to an empty page name and zero for data-type and id. If
				// parsing or a typed read fails, values read before the failure are kept and the
				// rest stay at their defaults. An empty page name matches no branch below.
				JSONObject obj= new JSONObject(data);		
				_page_name= obj.has("page_name")?obj.getString("page_name"):"";
				_data_type= obj.has("data-type")?obj.getInt("data-type"):0;
				_id= obj.has("id")?obj.getInt("id"):0;
				if (obj.has("title_s")) {
					obj.getString("title_s");
				}
				
			} catch (Exception e) {
			}
			L.d(TAG, "page_name "+_page_name);
			// The membership screen gets data-type and id unchanged plus a fixed title. This
			// screen then closes, so Back does not return to it.
			if (_page_name.equalsIgnoreCase("card_supply")) {
				Intent intent= new Intent();
				intent.setClass(this, MembershipActivity.class);
				intent.putExtra("data-type", _data_type);
				intent.putExtra("id", _id);
				intent.putExtra("title", "会员申请");
				startActivity(intent);
				finish();
			}else if (_page_name.equalsIgnoreCase("call_tel")) {
				// ACTION_CALL places the call directly instead of opening the dialer, so it needs
				// the CALL_PHONE permission.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel://"+"4000000000"));
				startActivity(intent);
				finish();
			}
		}
		return null;
	}
	

}
