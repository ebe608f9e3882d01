package com.ralronia.zxo2o.net;

import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;
import com.ralronia.zxo2o.utils.Config;
import com.ralronia.zxo2o.utils.Utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TCP请求
 * 
 */
public class SHSocket {

	private static final String TAG = "SHSocket";

	private static ILog L = Logger.getLogger();

	public static final String SOCKET_URL = System.getProperty("zxo2o.socket_host",
			"192.168.0.110");

	public static final int SOCKET_PORT = 8801;

	private static SHSocket _Hold = null;

	private Socket mClient = null;

	private BufferedWriter bufferOut = null;

	private SHSocket() {

	}

	public static SHSocket getInstance() {
		if (_Hold == null) {
			// 确保只生成一个Hold对象
			_Hold = new SHSocket();
		}
		return _Hold;
	}

	public void connectSocketServer() throws Exception {

		while (true) {

			try {

				mClient = new Socket(SOCKET_URL, SOCKET_PORT);

			} catch (UnknownHostException e) {

				Utils.printError(e);

			} catch (IOException e) {

				Utils.printError(e);
			}

			if (mClient != null) {

				L.d(TAG, "Socket 连接成功，开始获取Server端数据包...");

				// 设置socket 连接成功状态
				Config.Is_Socket_Connect = true;

				bufferOut = new BufferedWriter(new OutputStreamWriter(
						mClient.getOutputStream()));

				// 发送用户信息
				sendUserinfo();

				getServerOut();

				break;

			} else {

				L.d(TAG, "Socket 连接失败 5s后 重试...");

				Thread.sleep(5555);
			}

		}

	}

	private void getServerOut() throws InterruptedException {

		try {
			InputStream in = mClient.getInputStream();
			byte[] b = new byte[1024];
			while (true) {

				int read = in.read(b);

				System.out.println("read -> " + read);
				if (read != -1 && read != 0) {

					String text = new String(b, 0, read, "UTF-8");

					L.d(TAG, "TCP 解析...");

					ProtocalAnalysis.analysis(text);
				} else {
					L.d(TAG, "read -1, socket 断开了 ...........");
					break;
				}
			}
		} catch (Exception e) {

			L.d(TAG, "error, socket 断开了 ...........");

			Utils.printError(e);
		}

		try {
			if (bufferOut != null) {
				bufferOut.close();
				bufferOut = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 重连 socket
		startConnectSocketServer();
	}

	/**
	 * 发送命令 这是发送设备命令 给服务器
	 * 
	 * @param json
	 * @throws Exception
	 */
	public void sendCommand(JSONObject json) throws Exception {

		if (Config.Is_Socket_Connect) {
			bufferOut.write(json.toString());
			bufferOut.flush();
		}
	}

	/**
	 * 发送命令 这是发送设备命令 给服务器
	 * 
	 * @param json
	 * @throws Exception
	 */
	public void sendCommand(JSONArray json) throws Exception {

		if (Config.Is_Socket_Connect) {
			bufferOut.write(json.toString());
			bufferOut.flush();
		}

	}

	public void startConnectSocketServer() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					mClient = null;

					Config.Is_Socket_Connect = false;

					connectSocketServer();

				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}).start();

	}

	/* 发送用户信息 */
	public void sendUserinfo() throws Exception {

		if (Config.Is_Network_Connect && Config.Is_Login
				&& Config.Is_Socket_Connect) {

			JSONObject userinfo = new JSONObject();
			userinfo.put("username", Config.USER_NAME);
			userinfo.put("key", Config.Access_key);

			JSONObject json = new JSONObject();
			json.put("protocal_mark", ProtocalAnalysis.PROTOCAL_MARK);
			json.put("protocal_version", ProtocalAnalysis.PROTOCAL_VERSION);
			json.put("action", ProtocalAnalysis.PROTOCAL_ACTION_LOGIN);
			json.put("attr", userinfo);

			sendCommand(json);
		}
	}

}
