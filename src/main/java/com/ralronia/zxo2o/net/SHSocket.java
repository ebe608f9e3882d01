/*
 * Keeps one TCP connection to SOCKET_URL on port 8801 and exchanges JSON protocol packets over it.
 * connectSocketServer retries every 5555 ms until it connects. Once connected it sets
 * Config.Is_Socket_Connect, sends the login packet and then blocks reading the stream. The reader
 * cuts the byte stream into complete JSON values and passes each one to ProtocalAnalysis. When the
 * stream ends or any error occurs, the flag is cleared, the writer is closed and a new connection
 * thread is started. The sendCommand methods write only while the flag is set.
 */
package com.ralronia.zxo2o.net;

import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;
import com.ralronia.zxo2o.utils.Config;
import com.ralronia.zxo2o.utils.Utils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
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

	/**
	 * The host can be set with the zxo2o.socket_host system property.
	 */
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

	/**
	 * Blocks the calling thread; startConnectSocketServer runs it on a new thread.
	 */
	public void connectSocketServer() throws Exception {

		while (true) {

			try {

				mClient = new Socket(SOCKET_URL, SOCKET_PORT);

			} catch (UnknownHostException e) {

				Utils.printError(e);

			} catch (IOException e) {

				Utils.printError(e);
			}

			// This check expects mClient to be null before the attempt, which
			// startConnectSocketServer ensures; a failed attempt leaves it unchanged.
			if (mClient != null) {

				L.d(TAG, "Socket 连接成功，开始获取Server端数据包...");

				bufferOut = new BufferedWriter(new OutputStreamWriter(
						mClient.getOutputStream()));

				// 设置socket 连接成功状态 (写出流就绪之后)
				Config.Is_Socket_Connect = true;

				// 发送用户信息
				sendUserinfo();

				// getServerOut returns only after the connection drops, and by then it has started
				// a new connection thread, so this loop ends here.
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
			// 一个数据包可能分几次读到, 一次也可能读到几个: 收齐一个完整包再解析
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			while (true) {

				// A read of 0 bytes is treated the same as end of stream and counts as a
				// disconnect.
				int read = in.read(b);

				System.out.println("read -> " + read);
				if (read != -1 && read != 0) {

					pending.write(b, 0, read);
					// For example, if the buffer holds {"a":1}{"b", the first packet ends at 7 and
					// is parsed, the next search returns -1, and {"b" stays pending for the next
					// read.
					byte[] data = pending.toByteArray();
					int start = 0, end;
					while ((end = packetEnd(data, start)) > 0) {

						String text = new String(data, start, end - start, "UTF-8");

						L.d(TAG, "TCP 解析...");

						// A parse error escapes to the outer catch and is handled as a disconnect,
						// followed by a reconnect.
						ProtocalAnalysis.analysis(text);
						start = end;
					}
					pending.reset();
					pending.write(data, start, data.length - start);
				} else {
					L.d(TAG, "read -1, socket 断开了 ...........");
					break;
				}
			}
		} catch (Exception e) {

			L.d(TAG, "error, socket 断开了 ...........");

			Utils.printError(e);
		}

		// 先置为断开, 再关闭写出流
		Config.Is_Socket_Connect = false;
		// Clearing the flag before closing makes a concurrent sendCommand skip the write instead
		// of using the closed writer.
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

	/* 从 from 起第一个完整 JSON 包的结束位置, 包未收完整时为 -1 */
	private static int packetEnd(byte[] data, int from) {
		// Depth counts braces and brackets outside strings, and a backslash inside a string skips
		// the next byte, so {"s":"}"} ends only at its final brace.
		int depth = 0;
		boolean inString = false;
		for (int i = from; i < data.length; i++) {
			if (inString) {
				if (data[i] == '\\') {
					i++;
				} else if (data[i] == '"') {
					inString = false;
				}
			} else if (data[i] == '"') {
				inString = true;
			} else if (data[i] == '{' || data[i] == '[') {
				depth++;
			} else if ((data[i] == '}' || data[i] == ']') && --depth <= 0) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * 发送命令 这是发送设备命令 给服务器
	 * 
	 * @param json
	 * @throws Exception
	 */
	public void sendCommand(JSONObject json) throws Exception {

		// While the flag is false the command is dropped without error.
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

					// Resetting mClient lets the null check in connectSocketServer tell whether
					// this new attempt succeeded.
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

		// Sends the login packet only if network, login and socket flags are all set;
		// connectSocketServer calls this once per successful connection.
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
