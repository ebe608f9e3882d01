/*
 * Adds login handling to the WebView screens. initCacheData pushes a cached device terminal list
 * to the page. initUserinfo logs in again with credentials kept encrypted in the cache. A
 * successful login sets the Config user name, access key and login flag, then posts
 * MSG_LOGIN_SUCCESS to mBaseHomeHandler. That handler sends user info over the shared socket and
 * then calls updateUserinfo.
 */
package com.ralronia.zxo2o;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ralronia.zxo2o.constant.CacheKeys;
import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;
import com.ralronia.zxo2o.net.AHttpClient;
import com.ralronia.zxo2o.utils.AesEncrypt;
import com.ralronia.zxo2o.utils.BridgeWebview;
import com.ralronia.zxo2o.utils.Config;
import com.ralronia.zxo2o.utils.MyAsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHomeActivity extends BaseActivity{
 
	private static final String TAG= "BaseHomeActivity";
	private static ILog L = Logger.getLogger();
	protected final int MSG_LOGIN_SUCCESS= 100;
	protected final int MSG_GET_TERMINAL= 101;	
	protected Handler mBaseHomeHandler= new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// sendUserinfo runs before updateUserinfo. If it throws, the rest of this case is
			// skipped and the exception is only printed.
			case MSG_LOGIN_SUCCESS:
				try {
					mShSocket.sendUserinfo();
					updateUserinfo();
					mBaseHomeHandler.sendEmptyMessage(MSG_GET_TERMINAL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;	
			default:
				break;
			}
		};
	};
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initCacheData() {
		try {
			// A missing cache entry gives null and nothing is sent. Otherwise the page's
			// listDeviceTerminal function receives the whole cached object.
			JSONObject obj_terminal= mHbCache.getAsJSONObject(CacheKeys.DEVICE_TERMINAL_LIST);
			if (obj_terminal!=null) {
				BridgeWebview.call_js(mWebView, "listDeviceTerminal", obj_terminal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless both cached values exist. Each value is decrypted with crypto(...,
	 * false) and read as UTF-8, then User/login is posted with an extra verify field.
	 */
	protected void initUserinfo() {
		try {
			String eUsername= mHbCache.getAsString(CacheKeys.USER_NAME);
			String eUserpass= mHbCache.getAsString(CacheKeys.USER_PASS);
			if (eUsername!=null && eUserpass!=null) {
				final String _username= new String(AesEncrypt.crypto(eUsername, false),"UTF-8");
				final String _userpass= new String(AesEncrypt.crypto(eUserpass,false),"UTF-8");
				L.d(TAG, "网络已连接,读取缓存账号，开始登陆...");
				L.d(TAG, "uname: "+_username);
				L.d(TAG, "upass: ******");
				RequestParams params = new RequestParams();    
				params.add("username", _username);   
				params.add("code", _userpass);
				params.add("verify", "zxlogin");
				AHttpClient.executePost("User", "login", params, new MyAsyncHttpResponseHandler() {					
					public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
						try {
							String str= new String(bytes,"utf-8");
							System.out.println(str);
							JSONObject obj= new JSONObject(str);														
							// getInt and getString throw if error or msg is absent, which lands in
							// the catch with no toast and no login.
							int _error= obj.getInt("error");
							String _msg = obj.getString("msg");					
							// Only error == 1 counts as failure; any other value, such as 0, is
							// taken as success. For example, a reply
							// {"error":0,"msg":"ok","key":"k1"} sets Access_key to k1. Without a
							// key, Access_key becomes an empty string.
							if (_error == 1) {
								Toast.makeText(getApplicationContext(), _msg, Toast.LENGTH_SHORT).show();
							}
							else {
								String accessKey= obj.has("key")?obj.getString("key"):"";
								Toast.makeText(getApplicationContext(), _msg, Toast.LENGTH_SHORT).show();
								Config.USER_NAME= _username;
								Config.Access_key= accessKey;	
								Config.Is_Login= true;
								// Config is updated before this message is sent, so handler code
								// that runs after it sees the logged-in values.
								mBaseHomeHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Called from the handler after a successful login. It builds a JSON object from the current
	 * Config.USER_NAME.
	 */
	protected void updateUserinfo() {
		try {
			L.d(TAG, "更新UI的个人信息...");
			JSONObject userinfo= new JSONObject();
			userinfo.put("username", Config.USER_NAME);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	


	
}
