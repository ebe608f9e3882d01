/*
 * Refreshes the shared network fields in Config from the system connectivity service, and logs
 * exception stack traces through the app's logger.
 */
package com.ralronia.zxo2o.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;

/**
 * 工具类
 * 
 */
public class Utils {

	private static final String TAG = "Utils";

	private static ILog L = Logger.getLogger();

	/**
	 * 刷新网络状态: Config.Is_Network_Connect, Config.Network_Type, Config.WIFI_IP
	 */
	public static void refreshNetwork(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		// No active network counts as disconnected; that path sets NONE and leaves WIFI_IP as it
		// was.
		Config.Is_Network_Connect = info != null && info.isConnected();

		if (!Config.Is_Network_Connect) {
			Config.Network_Type = Config.NetworkType.NONE;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			Config.Network_Type = Config.NetworkType.WIFI;
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			int ip = wm.getConnectionInfo().getIpAddress();
			Config.WIFI_IP = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "."
					+ (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
		} else {
			Config.Network_Type = Config.NetworkType.MOBILE;
		}
	}

	public static void printError(Exception e) {

		L.e(TAG, Log.getStackTraceString(e));
	}

}
