/*
 * Shows the order-success page and fills it with the order fields passed as intent extras.
 * onCreate reads sn_order, sname, e_time and adderss, then installs a WebViewClient whose
 * onPageFinished sends them to the page's binds function. The page thus gets its data only after
 * it has loaded. The page's click_but_back call closes the screen.
 */
package com.ralronia.zxo2o;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralronia.zxo2o.utils.BridgeWebview;

import org.json.JSONObject;

public class MsuccessActivity extends BaseHomeActivity
{
	private Intent intent = null;
	private String  sn_order ="";
	private String sname = "";
	private String  e_time ="";
	private String adderss  ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		intent = getIntent();
		sn_order=intent.getStringExtra("sn_order");
		sname=intent.getStringExtra("sname");
		e_time=intent.getStringExtra("e_time");
		// Absent extras read as null, and put then leaves that key out of the JSON sent to binds.
		adderss=intent.getStringExtra("adderss");
		try{
			if (mWebView!=null)
			{
				mWebView.setWebViewClient(new WebViewClient(){

					@Override
					public void onPageFinished(WebView view, String url)
					{
						try{

							JSONObject paramas = new JSONObject();
							paramas.put("sn_order", sn_order);
							paramas.put("sname",sname);
							paramas.put("e_time",e_time);
							paramas.put("adderss",adderss);
							// Runs after every page load, so a reload sends the data again; errors
							// while building or sending are ignored.
							BridgeWebview.call_js(mWebView, "binds", paramas);
						}catch (Exception e){

						}

					}
				});
			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int getActivityLayoutID() 
	{
		return R.layout.activity_msuccess;
	}

	@Override
	public int getWebViewID() 
	{
		return R.id.webview;
	}

	@Override
	public String getLoadUrl() 
	{
		return "file:///android_asset/guis/membership/success.html";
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
	
	@JavascriptInterface
	public String bridge_call(String fun , String data ) 
	{
		if(fun.equalsIgnoreCase("click_but_back"))
		{
			//重写返回事件
			finish();
		}
		return null;
	}

}
