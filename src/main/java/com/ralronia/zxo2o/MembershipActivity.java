/*
 * Collects order details from its WebView page and submits them as an order, using the "title"
 * extra as the order keyword. onCreate stores that title and passes it to the page's binds
 * function. A "page_open" call with page_name "page_ordersubmit" posts the order when connected
 * and logged in, or opens LoginActivity when connected but logged out. A successful reply opens
 * MsuccessActivity with the returned order fields and closes this screen.
 */
package com.ralronia.zxo2o;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;
import com.ralronia.zxo2o.net.AHttpClient;
import com.ralronia.zxo2o.utils.BridgeWebview;
import com.ralronia.zxo2o.utils.Config;
import com.ralronia.zxo2o.utils.MyAsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class MembershipActivity extends BaseHomeActivity
{
	private static final String TAG = "MembershipActivity";
	private Intent intent = null;
	private String sname = null;

	private static ILog L = Logger.getLogger();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		intent = getIntent();
		 // sname is null when the starter passed no title, and org.json's put then drops the key
		 // instead of sending it.
		 sname =intent.getStringExtra("title");
		 try{
			 JSONObject paramas = new JSONObject();
			 paramas.put("sname", sname);

			 BridgeWebview.call_js(mWebView, "binds", paramas);

		 }catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	}

	@Override
	public int getActivityLayoutID() 
	{
		return R.layout.activity_membership;
	}

	@Override
	public int getWebViewID() 
	{
		return R.id.webview;
	}

	@Override
	public String getLoadUrl() 
	{
		return "file:///android_asset/guis/membership/index.html";
	}

	@Override
	protected void initCacheData() 
	{
		super.initCacheData();
	}

	@Override
	protected void initNetData() 
	{
		
	}

	@JavascriptInterface //JS接口的方法, 一定要注意这句, 必须另外再声明一下
	public String bridge_call(String fun , String data ) 
	{
		// This branch calls finish() but does not return, so the page_open check below still runs
		// for the same call.
		if(fun.equalsIgnoreCase("click_but_back"))
		{
			//重写返回事件
			finish();
		}
		if(fun.equalsIgnoreCase("page_open"))
		{
			String _page_name = "";
			int _data_type = 0;
			int _id = 0;
			String _order_address = "";
			String _order_time = "";
			String _area = "";
			String _order_remark ="";

			try 
			{
				// Absent keys default to "" or 0, and a parse or type error is swallowed, leaving
				// the fields after it at their defaults; _id is not read from data, so
				// LoginActivity gets 0.
				JSONObject obj = new JSONObject(data);
				
				// 跳转到哪一个页面，必须有这个参数
				if(obj.has("page_name"))
					_page_name = obj.getString("page_name");
				else
					_page_name = "";
				
				if(obj.has("data-type"))
					_data_type  = obj.getInt("data-type");
				else
					_data_type = 0;

				
				if(obj.has("order_time"))
					_order_time  = obj.getString("order_time");
				else
					_order_time = "";
				
				if(obj.has("order_address"))
					_order_address  = obj.getString("order_address");
				else
					_order_address = "";
				
				if(obj.has("area"))
					_area  = obj.getString("area");
				else
					_area = "";
				
				if(obj.has("keyword"))
					obj.getString("keyword");
				
				if(obj.has("order_remark"))
					_order_remark  = obj.getString("order_remark");
				else
					_order_remark = "";
				
				
				
				
			} catch (Exception e) 
			{
				
			}
			
			
			L.d(TAG, "page_name "+_page_name);
			// When Config.Is_Network_Connect is false nothing happens: no request and no login
			// screen.
			if(_page_name.equalsIgnoreCase("page_ordersubmit")&&Config.Is_Network_Connect)
			{
				 	//提交订单
				 if(Config.Is_Login)
				 {		
					 	RequestParams params = new RequestParams();		
					 	params.add("order_time", _order_time);	
					 	params.add("order_address", _order_address);
					 	params.add("area", _area);
					 	// The keyword sent is the intent title, not the page's keyword value.
					 	params.add("keyword", sname);
					 	params.add("order_remark", _order_remark);
						AHttpClient.executePost("Reserve", "addorder", params, new MyAsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
							{
								try 
								{
									// The reply is decoded as UTF-8; a reply that is not JSON or
									// lacks "error" or "msg" throws here and is only logged, so
									// the user sees nothing.
									String str = new String(responseBody, "utf-8");
									
								    System.out.println(str);
								    JSONObject obj = new JSONObject(str);
								
								    // A failure reply may carry only error and msg, so the order
								    // fields are read as optional.
								    int _error = obj.getInt("error");
								    String _msg = obj.getString("msg");
								    String _sn_order  = obj.optString("sn_order");
								    String _sname  = obj.optString("sname");
								    String _e_time  = obj.optString("e_time");
								    String _adderss  = obj.optString("adderss");
									if(_error == 1)
									{
										Toast.makeText(getApplicationContext(), _msg, Toast.LENGTH_SHORT).show();
									}
									else
									{
										Intent intent = new Intent();
										intent.setClass(MembershipActivity.this, MsuccessActivity.class);
										intent.putExtra("sn_order", _sn_order);
										intent.putExtra("sname", _sname);
										intent.putExtra("e_time", _e_time);
										intent.putExtra("adderss", _adderss);
										MembershipActivity.this.startActivity(intent);

										// Finishing after starting the success screen means back
										// from it does not return to this form.
										finish();
								   }
									
								} catch (Exception e) 
								{
									e.printStackTrace();
								}
								
							}
							
						});
						
				 }
				 else
				 {
					 // Started with startActivity, not for a result, so nothing comes back here
					 // and the order is sent only when the page submits again.
					 Intent intent = new Intent();
						intent.setClass(this, LoginActivity.class);
						intent.putExtra("data-type", _data_type);
						intent.putExtra("id", _id);
						intent.putExtra("title", "");
						this.startActivity(intent); 
				 }
			}
		}
		return null;
	}
}
