/*
 * Hosts the app's main WebView page and turns navigation requests from its script into native
 * screens. The overrides give BaseHomeActivity the layout, WebView id and start page; onCreate
 * starts the SDK and the gateway socket, and onResume re-checks network and login state. Page
 * script calls bridge_call with a function name and JSON, and a "page_open" request starts one of
 * several activities with data-type, id and title extras. mHandler does UI work posted from other
 * threads, and onKeyDown makes back exit only when pressed twice.
 */
package com.ralronia.zxo2o;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;
import com.ralronia.zxo2o.utils.BridgeWebview;
import com.ralronia.zxo2o.utils.Config;

import org.android.sdk.core.entry.SdkEntry;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseHomeActivity
{
	private static final String TAG = "MainActivity";

	private static ILog L = Logger.getLogger();
	
	private final int LOGIN_ACTIVITY_REQUEST_CODE = 123;
	/**
	 * Message code posted by the back-key thread so that mHandler shows the exit hint on the UI
	 * thread.
	 */
	private final int SHOW_TEXT = 124;
	private final int DEL_CATALOG = 125;
	private final int DEL_DEVICE = 126;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// 以当前Activity初始化SDK
	    SdkEntry.init(this);

	    // 连接网关Socket, 登录成功后用户信息经它发送
	    mShSocket.startConnectSocketServer();
	}
	
	@Override
	public int getActivityLayoutID() 
	{
		return R.layout.activity_main;
	}

	@Override
	public int getWebViewID() 
	{
		return R.id.webview;
	}

	@Override
	public String getLoadUrl() 
	{
		return "file:///android_asset/guis/main/index.html";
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
	
	@Override
	protected void onResume() 
	{
		// Runs on every return to this screen, so initUserinfo is retried whenever the network
		// check now reports a connection and Config.Is_Login is still false.
		super.onResume();

		// 重置网关设备列表改变标记
		Config.Is_TerminalList_Changed = false;
		
		// 检测网络连接情况
		checkNetwork();
		
		// 判断是否已登录服务器，没有登录则登陆之
		if(Config.Is_Network_Connect&&!Config.Is_Login)
		{
			initUserinfo();
		}
		
	}
	
	/**
	 * 供WebView中的JS调用的方法
	 * @param fun 调用的功能名
	 * @param data JSON格式的参数
	 * @return
	 */
	@JavascriptInterface //JS接口的方法, 一定要注意这句, 必须另外再声明一下
	public String bridge_call(String fun , String data ) 
	{
		// WebView calls JavaScript interface methods on a background thread, not the UI thread;
		// fun is compared case-insensitively and must not be null, and any other function name
		// does nothing.
		if(fun.equalsIgnoreCase("page_open"))
		{
			String _page_name = "";
			int _data_type = 0;
			int _id = 0;
			
			try 
			{
				// Absent keys default to "" or 0; bad JSON or a wrong value type is swallowed,
				// leaving later fields at their defaults, e.g. {"page_name":"page_wxkt","id":"x"}
				// still opens that page with id 0.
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
				
				if(obj.has("id"))
					_id = obj.getInt("id");
				else
					_id = 0;
				
				if(obj.has("title_s"))
					obj.getString("title_s");
				
				
			} catch (Exception e) 
			{
				
			}
			

			L.d(TAG, "page_name "+_page_name);
			// Page names match case-insensitively, and an empty or unknown name opens nothing; the
			// five branches up to page_yjkt all open OrderActivity and differ only in the title
			// extra, which OrderActivity shows on its page and sends as the order keyword.
			if(_page_name.equalsIgnoreCase("page_qxkt"))
			{
				Intent intent = new Intent();
				intent.setClass(this, OrderActivity.class);
				intent.putExtra("data-type", _data_type);
				intent.putExtra("id", _id);
				intent.putExtra("title", "空调清洗");
				this.startActivity(intent);
                 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if(_page_name.equalsIgnoreCase("page_wxkt"))
			{		
					Intent intent = new Intent();
					intent.setClass(this, OrderActivity.class);
					intent.putExtra("data-type", _data_type);
					intent.putExtra("id", _id);
					intent.putExtra("title", "空调维修");
					this.startActivity(intent);	
			        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					
					
			}else if(_page_name.equalsIgnoreCase("page_jfkt"))
			{		
					Intent intent = new Intent();
					intent.setClass(this, OrderActivity.class);
					intent.putExtra("data-type", _data_type);
					intent.putExtra("id", _id);
					intent.putExtra("title", "空调加氟");
					this.startActivity(intent);	
			        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			else if(_page_name.equalsIgnoreCase("page_azkt"))
			{		
					Intent intent = new Intent();
					intent.setClass(this, OrderActivity.class);
					intent.putExtra("data-type", _data_type);
					intent.putExtra("id", _id);
					intent.putExtra("title", "空调安装");
					this.startActivity(intent);	
			        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
					
			} else if(_page_name.equalsIgnoreCase("page_yjkt"))
			{		
					Intent intent = new Intent();
					intent.setClass(this, OrderActivity.class);
					intent.putExtra("data-type", _data_type);
					intent.putExtra("id", _id);
					intent.putExtra("title", "空调移机");
					this.startActivity(intent);	
			        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
					
			} else if(_page_name.equalsIgnoreCase("page_gdkt"))
			{		
					 Intent intent = new Intent();
						intent.setClass(this, SericeActivity.class);
						intent.putExtra("data-type", _data_type);
						intent.putExtra("id", _id);
						intent.putExtra("title", "更多服务");
						this.startActivity(intent);	
				        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					
					
			} else if(_page_name.equalsIgnoreCase("page_indexkt"))
			{		
					 // This route starts no activity; it reloads the main page in this WebView and
					 // is skipped if the WebView is null.
					 if(mWebView!=null)
					 {
						 mWebView.loadUrl("file:///android_asset/guis/main/index.html");
					 }
					
					
			}else if(_page_name.equalsIgnoreCase("page_Huikt"))
			{		
				 Intent intent = new Intent();
					intent.setClass(this, CardActivity.class);
					intent.putExtra("data-type", _data_type);
					intent.putExtra("id", _id);
					intent.putExtra("title", "会员中心");
					this.startActivity(intent);			        
				 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					
			}else if(_page_name.equalsIgnoreCase("page_problemkt"))
			{		
				 Intent intent = new Intent();
					intent.setClass(this, FaqActivity.class);
					intent.putExtra("data-type", _data_type);
					intent.putExtra("id", _id);
					intent.putExtra("title", "常见问题");
					this.startActivity(intent);			        
				 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					
					
					
			}else if(_page_name.equalsIgnoreCase("page_sevkt"))
			{		
				 Intent intent = new Intent();
					intent.setClass(this, DescActivity.class);
					intent.putExtra("data-type", _data_type);
					intent.putExtra("id", _id);
					intent.putExtra("title", "服务说明");
					this.startActivity(intent);			        
				 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					
					
					
			}
			
		}
		
		// Returns null for every call, so the page script gets no value back.
		return null;
	}
	
	/**
	 * 原生层处理消息
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{		
			case 101:
			{
				// Message 101 refreshes user info only when already logged in; otherwise it is
				// dropped.
				if(Config.Is_Login)
				{
					updateUserinfo();
				}
				break;
			}
			case SHOW_TEXT:
			{
				Toast.makeText(getApplicationContext(), "在按一次退出", Toast.LENGTH_SHORT).show();
				break;
			}
			case DEL_CATALOG:
			{
				L.d(TAG, "catalogDel...");
				// msg.obj must be a JSONObject; it is passed unchanged to the page's catalogDel
				// function, and any other type fails this cast.
				JSONObject obj = (JSONObject) msg.obj;
				BridgeWebview.call_js(mWebView, "catalogDel", obj);
			}
			break;
			case DEL_DEVICE:
			{
				L.d(TAG, "deviceDel...");
				JSONObject obj = (JSONObject) msg.obj;
				BridgeWebview.call_js(mWebView, "deviceDel", obj);
			}
			break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only a successful login with non-null result data posts MSG_LOGIN_SUCCESS to the base handler.
		if(requestCode == LOGIN_ACTIVITY_REQUEST_CODE)
		{
			if(resultCode == RESULT_OK)
			{
				if(data != null)
				{
					mBaseHomeHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
				}
				
			}
			
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// After the base cleanup the whole process is killed, so static values such as the Config
		// flags do not outlive this screen.
		super.onDestroy();
		
		// 杀死程序进程
		android.os.Process.killProcess(android.os.Process.myPid());
		
	}
	
	private int mFlag = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 回退按键
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Example: a first press makes mFlag 1, so its thread posts the exit hint and resets
			// the count 2500 ms later; a second press inside that window makes it 2 and its thread
			// calls finish().
			mFlag ++;
			
				// The check and the sleep run on a new thread so the 2.5 s wait does not block the
				// UI thread.
				new Thread(new Runnable()
				{
					
					@Override
					public void run()
					{
						try {
							if(mFlag > 1)
							{
								finish();
							}
							else
							{
								mHandler.sendEmptyMessage(SHOW_TEXT);
							}
							Thread.sleep(2500L);
							mFlag = 0;
							
						} catch (InterruptedException e) 
						{
							e.printStackTrace();
						}	
					}
				}).start();
				
		} 
		// Returns false for every key, back included, and super.onKeyDown is not called.
		return false;
	}
	
}
