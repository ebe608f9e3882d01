/*
 * Sends asynchronous GET and POST requests to one API base URL through a single shared
 * AsyncHttpClient. The public execute methods build the URL from a controller and function name,
 * defaulting the controller to Index. Calling getInstance attaches a persistent cookie store to
 * that shared client.
 */
package com.ralronia.zxo2o.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

/**
 * 
 * Android 异步(异步非阻塞)
 * 
 */

public class AHttpClient {

	/**
	 * The base URL can be overridden by the system property zxo2o.api_url; otherwise the built-in
	 * default is used.
	 */
	public static final String API_URL = System.getProperty("zxo2o.api_url",
			"http://www.service-host.example/index.php?s=mhome");

	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * The client field is already set at class load, so the usual path is the else branch; each
	 * call installs a new PersistentCookieStore for the given context on the same client.
	 */
	public static AsyncHttpClient getInstance(Context context) {

		if (client == null) {

			client = new AsyncHttpClient();

			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context);

			client.setCookieStore(myCookieStore);

		} else {

			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context);

			client.setCookieStore(myCookieStore);
		}

		return client;

	}

	/**
	 * Adds the controller and action as query parameters, e.g. function "login" gives API_URL +
	 * "&c=Index&a=login".
	 */
	public static void executeGet(String function, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {

		get(API_URL + "&c=Index&a=" + function, params, responseHandler);

	}

	public static void executeGet(String controller, String function,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {

		get(API_URL + "&c=" + controller + "&a=" + function, params,
				responseHandler);

	}

	private static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {

		client.get(url, params, responseHandler);
	}

	/**
	 * Adds the controller and function as path segments after API_URL, e.g. function "login" gives
	 * API_URL + "/Index/login".
	 */
	public static void executePost(String function, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {

		post(API_URL + "/Index/" + function, params, responseHandler);

	}

	public static void executePost(String controller, String function,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {

		post(API_URL + "/" + controller + "/" + function, params,
				responseHandler);

	}

	private static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {

		// Each POST writes its URL and parameters to standard error before sending.
		System.err.println(url);
		System.err.println(params.toString());
		client.post(url, params, responseHandler);
	}

}
