/*
 * Holds the last message, device-terminal and friend JSON objects in one lazily created shared
 * instance. Callers store each object with its setter and read it back with the matching getter. A
 * getter returns null until its setter has been called.
 */
package com.ralronia.zxo2o.net;

import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;

import org.json.JSONObject;

/**
 * Json数据对象
 * 
 */

public class NetJsonCache {

	private static final String TAG = "NetJsonData";

	private static ILog L = Logger.getLogger();

	private static NetJsonCache _Hold = null;

	/* MESSAGE 数据 */
	private JSONObject messageJson = null;

	/* DEVICE TERMINAL 设备终端 数据 */
	private JSONObject terminalJson = null;

	/* FRIEND 朋友数据 */
	private JSONObject friendJson = null;

	private NetJsonCache() {

	}

	public static NetJsonCache getInstance() {
		// The instance is built on the first call, and every later call returns that same object.
		if (_Hold == null) {
			// 确保只生成一个Hold对象
			_Hold = new NetJsonCache();
		}
		return _Hold;
	}

	public JSONObject getMessageJson() {
		return messageJson;
	}

	public void setMessageJson(JSONObject messageJson) {
		this.messageJson = messageJson;
	}

	public JSONObject getTerminalJson() {
		return terminalJson;
	}

	public void setTerminalJson(JSONObject terminalJson) {
		this.terminalJson = terminalJson;
	}

	public JSONObject getFriendJson() {
		return friendJson;
	}

	public void setFriendJson(JSONObject friendJson) {
		this.friendJson = friendJson;
	}
}
