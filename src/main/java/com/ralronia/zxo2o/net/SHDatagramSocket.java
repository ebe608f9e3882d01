/*
 * Sends and receives UDP packets on the local network through one shared socket bound to port
 * 8601. sendData broadcasts a JSON object to the subnet's .255 address on port 8701, but only
 * while Config reports a WIFI network. startReceiveLocalData starts a background thread that
 * receives datagrams one after another and passes each one's text to ProtocalAnalysis.analysis.
 */
package com.ralronia.zxo2o.net;

import com.ralronia.zxo2o.log.ILog;
import com.ralronia.zxo2o.log.Logger;
import com.ralronia.zxo2o.utils.Config;
import com.ralronia.zxo2o.utils.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.json.JSONObject;

/**
 * UDP
 * 
 */
public class SHDatagramSocket {

	private static final String TAG = "SHDatagramSocket";

	/* UDP数据包是接收组端 */
	private static final int LOCAL_UDP_PORT = 8601;

	/* UDP数据包是发送组端 */
	private static final int LOCAL_TERMINAL_UDP_PORT = 8701;

	private static ILog L = Logger.getLogger();

	private static SHDatagramSocket _Hold = null;

	private DatagramSocket mDatagramSocket = null;

	private SHDatagramSocket() {

		try {

			// If binding the port fails, the socket stays null; sendData then sends nothing and
			// receiveData returns null.
			mDatagramSocket = new DatagramSocket(LOCAL_UDP_PORT);

		} catch (SocketException e) {
			Utils.printError(e);
		}

	}

	public static SHDatagramSocket getInstance() {
		if (_Hold == null) {
			// 确保只生成一个Hold对象
			_Hold = new SHDatagramSocket();
		}
		return _Hold;
	}

	public void sendData(JSONObject json) throws Exception {

		if (mDatagramSocket != null
				&& Config.Network_Type == Config.NetworkType.WIFI) {

			byte[] data = json.toString().getBytes("UTF-8");

			String broadcastAddr = getBroadcastAddress(Config.WIFI_IP);

			L.d(TAG, broadcastAddr);

			DatagramPacket dp = new DatagramPacket(data, data.length,
					InetAddress.getByName(broadcastAddr),
					LOCAL_TERMINAL_UDP_PORT);

			mDatagramSocket.send(dp);

		}

	}

	private String getBroadcastAddress(String ip) {

		// Dots are swapped for dashes before splitting because split takes a regular expression,
		// where "." would match every character.
		String[] ipParts = ip.replace(".", "-").split("-");

		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < ipParts.length; i++) {

			if (i == ipParts.length - 1) {

				buffer.append("255");

			} else {

				buffer.append(ipParts[i] + ".");
			}
		}

		return buffer.toString();
	}

	public String receiveData() throws Exception {

		String json = null;

		if (mDatagramSocket != null) {

			// Any datagram longer than 1024 bytes loses its excess bytes when it is received.
			byte[] buffer = new byte[1024];

			DatagramPacket dp = new DatagramPacket(buffer, buffer.length);

			mDatagramSocket.receive(dp);

			json = new String(dp.getData(), 0, dp.getLength(), "UTF-8");

		}

		return json;
	}

	public void startReceiveLocalData() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// The loop never exits; each exception from receiving or parsing is logged and the
				// next datagram is awaited.
				while (true) {

					try {

						String json = receiveData();

						L.d(TAG, "UDP 解析...");

						ProtocalAnalysis.analysis(json);

					} catch (Exception e) {

						Utils.printError(e);
					}

				}

			}
		}).start();

	}

}
