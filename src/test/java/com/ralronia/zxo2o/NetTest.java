/*
 * Tests the local-network code against real sockets on the loopback address: a UDP send and
 * receive with a fake Wi-Fi setup, direct calls to ProtocalAnalysis, and the TCP session to the
 * gateway. Peer acts as the gateway's TCP side and records the text its connections send, and the
 * tests poll that record or ProtocalAnalysis log lines through waitFor. Config fields a test sets
 * are cleared again by the inherited @Before reset.
 */
package com.ralronia.zxo2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralronia.zxo2o.net.ProtocalAnalysis;
import com.ralronia.zxo2o.net.SHDatagramSocket;
import com.ralronia.zxo2o.net.SHSocket;
import com.ralronia.zxo2o.utils.Config;
import com.ralronia.zxo2o.utils.Utils;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class NetTest extends AppTestBase {

    @Test
    public void lanPacketsGoToTheSubnetBroadcastAndComeBackToTheAnalysis() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The active network is a connected Wi-Fi network, so refreshNetwork takes the Wi-Fi
        // branch and reads the address set next.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        Utils.refreshNetwork(app);
        assertEquals(Config.NetworkType.WIFI, Config.Network_Type);

        try (DatagramSocket terminal = new DatagramSocket(new InetSocketAddress("127.0.0.255", 8701))) {
            // A 5 s timeout makes receive throw instead of hanging the run if no packet arrives.
            terminal.setSoTimeout(5000);
            SHDatagramSocket.getInstance().sendData(new JSONObject().put("action", 8));
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            terminal.receive(packet);
            assertEquals("{\"action\":8}", new String(packet.getData(), 0, packet.getLength(), "UTF-8"));

            SHDatagramSocket.getInstance().startReceiveLocalData();
            byte[] data = "{\"action\":3,\"attr\":{\"sn\":\"GW7\",\"terminal_count\":0}}".getBytes("UTF-8");
            terminal.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 8601));
            waitFor(() -> logged("ProtocalAnalysis", "GW7"));
        }
    }

    @Test
    public void analysisReadsTerminalPacketsAndRejectsIncompleteOnes() throws Exception {
        // A complete type-3 packet lists terminal_count entries named terminal_0_type,
        // terminal_1_type and so on; a packet without action must return without throwing.
        ProtocalAnalysis.analysis("{\"action\":3,\"attr\":{\"sn\":\"GW1\",\"terminal_count\":2,"
                + "\"terminal_0_type\":1,\"terminal_1_type\":2}}");
        ProtocalAnalysis.analysis("{\"attr\":{}}");
        try {
            // A count of 2 with only terminal_0_type present must surface a JSONException to the
            // caller.
            ProtocalAnalysis.analysis("{\"action\":3,\"attr\":{\"sn\":\"GW1\",\"terminal_count\":2,\"terminal_0_type\":1}}");
            fail("terminal_1_type is missing");
        } catch (JSONException expected) {
            // as analysis reports it
        }
    }

    @Test
    public void gatewaySocketLogsInSendsReadsAndReconnects() throws Exception {
        // The flags and credentials are set directly instead of through a login, and the expected
        // login packet below carries this same user name and key.
        Config.Is_Network_Connect = true;
        Config.Is_Login = true;
        Config.USER_NAME = "13800000000";
        Config.Access_key = "k1";
        try (Peer gateway = new Peer()) {
            SHSocket.getInstance().startConnectSocketServer();
            String login = "{\"protocal_mark\":\"abcd_json\",\"protocal_version\":1,\"action\":11,"
                    + "\"attr\":{\"username\":\"13800000000\",\"key\":\"k1\"}}";
            waitFor(() -> gateway.received.toString().contains(login));
            SHSocket.getInstance().sendCommand(new JSONObject().put("action", 8));
            waitFor(() -> gateway.received.toString().contains("{\"action\":8}"));
            gateway.send("{\"action\":3,\"attr\":{\"sn\":\"GW9\",\"terminal_count\":0}}");
            waitFor(() -> logged("ProtocalAnalysis", "GW9"));
            // Longer than one 1024-byte read, and the next packet follows in the same write.
            String sn = "GW" + "长".repeat(400);
            // Each 长 takes 3 UTF-8 bytes, so the sn alone is 1202 bytes; both serials must then
            // appear in the log.
            gateway.send("{\"action\":3,\"attr\":{\"sn\":\"" + sn + "\",\"terminal_count\":0}}"
                    + "{\"action\":3,\"attr\":{\"sn\":\"GW10\",\"terminal_count\":0}}");
            waitFor(() -> logged("ProtocalAnalysis", sn) && logged("ProtocalAnalysis", "GW10"));

            // Clearing the record and closing every server-side connection lets the last wait
            // check that the client reconnects and sends the login packet again.
            gateway.received.setLength(0);
            gateway.dropAll();
            waitFor(() -> gateway.received.toString().contains(login));
        }
    }

    /** A gateway on 127.0.0.1:8801 that keeps what every connection sends it. */
    static class Peer implements AutoCloseable {
        /**
         * Binds a fixed port, so only one Peer can be open at a time; close must run before
         * another test creates one.
         */
        final ServerSocket server = new ServerSocket(8801, 50, InetAddress.getByName("127.0.0.1"));
        final List<Socket> clients = new CopyOnWriteArrayList<>();
        /**
         * StringBuffer is synchronized, as reader threads append while the test thread reads and
         * clears it.
         */
        final StringBuffer received = new StringBuffer();

        Peer() throws Exception {
            new Thread(() -> {
                try {
                    while (true) {
                        Socket client = server.accept();
                        clients.add(client);
                        new Thread(() -> read(client)).start();
                    }
                } catch (Exception closed) {
                    // closed
                }
            }).start();
        }

        void read(Socket client) {
            try (InputStream in = client.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                }
            } catch (Exception dropped) {
                // dropped
            }
        }

        void send(String text) throws Exception {
            for (Socket client : clients) {
                client.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
            }
        }

        void dropAll() throws Exception {
            for (Socket client : clients) {
                client.close();
            }
            // After clearing, send reaches only connections accepted after the drop.
            clients.clear();
        }

        @Override
        public void close() throws Exception {
            server.close();
            dropAll();
        }
    }
}
