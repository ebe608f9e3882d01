/*
 * Drives the login page through page_open bridge calls, where page_name picks the action. send_sms
 * requests a code for the given mobile number, and send_submit logs in with that number and code.
 * Both actions read the values parsed earlier in the same call, so parsing must come before the
 * branches. A successful login sets the shared Config state and saves both values encrypted in the
 * cache for initUserinfo to reuse. It then reports RESULT_OK to the caller and closes the screen.
 */
package com.ralronia.zxo2o;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ralronia.zxo2o.constant.CacheKeys;
import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;
import com.ralronia.zxo2o.net.AHttpClient;
import com.ralronia.zxo2o.utils.AesEncrypt;
import com.ralronia.zxo2o.utils.BridgeWebview;
import com.ralronia.zxo2o.utils.Config;
import com.ralronia.zxo2o.utils.HBCache;
import com.ralronia.zxo2o.utils.MyAsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseHomeActivity {

	private static final String TAG= "LoginActivity";
	private static ILog L = Logger.getLogger();
	/**
	 * These hold the values from the most recent page_open call. The later send_sms and
	 * send_submit requests read them; the login callback keeps the ones its request sent.
	 */
	private String _username=null;
	private String _userpass=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getActivityLayoutID() {
		return R.layout.activity_login;
	}
	
	@Override
	public int getWebViewID() {
		return R.id.webview;
	}

	@Override
	public String getLoadUrl() {
		return "file:///android_asset/guis/login/index.html";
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
			try {
				// A parse failure leaves _username and _userpass at their previous values, so a
				// later request may send values from an earlier call. A missing mobile or code key
				// sets the field to an empty string.
				JSONObject obj= new JSONObject(data);		
				_page_name= obj.has("page_name")?obj.getString("page_name"):"";
				if (obj.has("data-type")) {
					obj.getInt("data-type");
				}
				_username= obj.has("mobile")?obj.getString("mobile"):"";	
				_userpass= obj.has("code")?obj.getString("code"):"";	
			} catch (Exception e) {
				
			}
			L.d(TAG, "page_name "+_page_name);
			if (_page_name.equalsIgnoreCase("send_sms")) {
				RequestParams params = new RequestParams();    
				params.add("phone", _username);
				AHttpClient.getInstance(getApplicationContext());
				// The whole server reply goes to the page's smssubmit function without checking
				// its fields. A reply that is not JSON is only printed.
				AHttpClient.executePost("User", "sendsms", params, new MyAsyncHttpResponseHandler() {					
					public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
						try {
							String str= new String(bytes,"utf-8");
							System.out.println(str);
							JSONObject obj= new JSONObject(str);														
							BridgeWebview.call_js(mWebView, "smssubmit", obj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
			}
			if (_page_name.equalsIgnoreCase("send_submit")) {
				// With no connection nothing happens and the page gets no reply. When the user is
				// already logged in, the screen just closes without a second request.
				if (Config.Is_Network_Connect) {
					if (Config.Is_Login) {
						finish();
					}else {
						final String _user = _username, _pass = _userpass;
						RequestParams params = new RequestParams();    
						params.add("username", _username);   
						params.add("code", _userpass);	
						AHttpClient.executePost("User", "login", params, new MyAsyncHttpResponseHandler() {					
							public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
								try {
									String str= new String(bytes,"utf-8");
									System.out.println(str);
									JSONObject obj= new JSONObject(str);														
									int _error= obj.getInt("error");
									String _msg = obj.getString("msg");	
									// A missing key gives an empty access key rather than failing
									// the login.
									String _accesskey= obj.has("key")?obj.getString("key"):"";
									// As in BaseHomeActivity, only error == 1 is a failure. The
									// screen stays open so the user can try again.
									if (_error == 1) {
										Toast.makeText(getApplicationContext(), _msg, Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(getApplicationContext(), _msg, Toast.LENGTH_SHORT).show();
										Config.USER_NAME= _user;
										Config.Access_key= _accesskey;	
										Config.Is_Login= true;
										HBCache hbCache= HBCache.getInstance(getApplicationContext());
										// These keys must match the ones initUserinfo reads
										// (CacheKeys.USER_NAME and CacheKeys.USER_PASS). Changing either
										// one breaks automatic login.
										hbCache.put(CacheKeys.USER_NAME, AesEncrypt.crypto(_user, true));
										hbCache.put(CacheKeys.USER_PASS, AesEncrypt.crypto(_pass, true));
										// RESULT_OK tells an activity that started this one for a
										// result that login succeeded. The page's logisout
										// function receives the reply before the screen closes.
										Intent data=new Intent();
										setResult(RESULT_OK,data);
										BridgeWebview.call_js(mWebView, "logisout", obj);
										finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}
		return null;
	}
	
}
