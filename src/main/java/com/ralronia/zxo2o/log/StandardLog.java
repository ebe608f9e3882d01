/*
 * Implements ILog by passing each level's tag and message to the matching android.util.Log method,
 * and drops every call while Logger.SHOW_LOG is false, checked afresh on each call.
 */
package com.ralronia.zxo2o.log;

import android.util.Log;

/**
 * android.util.Log 输出, Logger.SHOW_LOG 为 false 时不输出
 * 
 */
public class StandardLog implements ILog {

	public void d(String tag, String msg) {
		if (Logger.SHOW_LOG)
			Log.d(tag, msg);
	}

	public void i(String tag, String msg) {
		if (Logger.SHOW_LOG)
			Log.i(tag, msg);
	}

	public void w(String tag, String msg) {
		if (Logger.SHOW_LOG)
			Log.w(tag, msg);
	}

	public void e(String tag, String msg) {
		if (Logger.SHOW_LOG)
			Log.e(tag, msg);
	}

	public void v(String tag, String msg) {
		if (Logger.SHOW_LOG)
			Log.v(tag, msg);
	}

}
