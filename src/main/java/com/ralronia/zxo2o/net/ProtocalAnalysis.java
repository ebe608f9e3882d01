/*
 * Parses an incoming protocol packet and acts on its numeric action field. A packet with no action
 * field counts as action 0 and is ignored. Any other action requires an attr object. For the
 * receive action, the code reads the device sn and walks the indexed terminal entries.
 */
package com.ralronia.zxo2o.net;

import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;

import org.json.JSONObject;

/**
 * 协议解包 (暂时无用)
 * 
 */
public class ProtocalAnalysis {

	private static final String TAG = "ProtocalAnalysis";

	private static ILog L = Logger.getLogger();

	/*
	 * 协议标示
	 */
	public static String PROTOCAL_MARK = "abcd_json";

	/*
	 * 协议版本号
	 */
	public static int PROTOCAL_VERSION = 1;

	/*
	 * 
	 * 用户登录
	 */
	public static int PROTOCAL_ACTION_LOGIN = 11;

	/*
	 * 控制设备 控制命令
	 */
	public static int PROTOCAL_ACTION_CONTROL = 8;

	/*
	 * 
	 * 收到设备发送过来的数据
	 */
	public static int PROTOCAL_ACTION_RECEIVE = 3;

	/* 解析接口 */
	private static IProtocal iProtocal = null;

	/*
	 * 解析收到的协议数据包
	 */
	public static void analysis(String json) throws Exception {
		
		L.d(TAG, json);
		
		JSONObject protocal = new JSONObject(json);

		// A missing action field falls back to 0.
		int action = protocal.has("action") ? protocal.getInt("action")
				: 0;

		if (action == 0) {

			// 没action 视为无效包

		} else {

			// For any non-zero action a missing attr throws JSONException, which reaches the
			// caller of analysis.
			JSONObject obj = protocal.getJSONObject("attr");

			// ACTION_RECEIVE 数据接收
			if (action == PROTOCAL_ACTION_RECEIVE) {

				String sn = obj.getString("sn");

				int count = obj.getInt("terminal_count");

				// With terminal_count 2 this reads terminal_0_type and terminal_1_type; a missing
				// key throws JSONException and stops parsing.
				for (int i = 0; i < count; i++) {

					String skey = "terminal_" + i;

					String key_type = skey + "_type";

					int type = obj.getInt(key_type);

				}

			}

		}
	}

	/**
	 * 设置数据回调解析接口
	 * 
	 * @param listener
	 */
	public static void setDataAnalysisListener(IProtocal listener) {

		// Keeps the listener in a static field shared by every caller.
		iProtocal = listener;
	}
}
