/*
 * Base handler for async HTTP requests: subclasses supply the success handling, and a failure,
 * unless a subclass overrides it, is only logged at error level with status code and error.
 */
package com.ralronia.zxo2o.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;

import org.apache.http.Header;

/**
 * 所有请求的回调: 调用者实现onSuccess, 请求失败只记录日志
 * 
 */
public abstract class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	private static final String TAG = "MyAsyncHttpResponseHandler";

	private static ILog L = Logger.getLogger();

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {

		L.e(TAG, "请求失败 " + statusCode + ": " + error);
	}

}
