/*
 * Stand-ins for the two servers the app talks to and that can't be had here, both on 127.0.0.1:
 * - ShopApi, a small working replacement for the shop API behind AHttpClient.API_URL (port 8088):
 *   the routes s=mhome/User/sendsms, User/login and Reserve/addorder, answering JSON with the
 *   fields the app reads. An SMS code is printed where an SMS would go.
 * - Gateway, a plain stand-in for the gateway behind SHSocket.SOCKET_URL (port 8801): it prints
 *   each packet it receives and commands nothing.
 * Start both: java stubs/server/StubServers.java [seconds]; they stop by themselves (600 s).
 */
package com.ralronia.zxo2o.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServers {

    public static void main(String[] args) throws Exception {
        long seconds = args.length > 0 ? Long.parseLong(args[0]) : 600;
        ShopApi api = ShopApi.start(8088);
        ServerSocket gateway = startGateway(8801);
        System.out.println("shop API on 127.0.0.1:8088, gateway on 127.0.0.1:8801, for " + seconds + " s");
        Thread.sleep(seconds * 1000);
        api.stop();
        gateway.close();
    }

    /** Accepts connections and prints what each one sends. */
    public static ServerSocket startGateway(int port) throws Exception {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!server.isClosed()) {
                Socket client = server.accept();
                daemon(() -> {
                    InputStream in = client.getInputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        System.out.println("gateway <- " + new String(buffer, 0, n, StandardCharsets.UTF_8));
                    }
                    client.close();
                });
            }
        });
        return server;
    }

    interface Job { void run() throws Exception; }

    static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try { job.run(); } catch (Exception e) { System.out.println("stub: " + e); }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public static class ShopApi {
        private final SecureRandom random = new SecureRandom();
        private final HttpServer server;
        /** The SMS codes sent and not yet used, by phone: what the phone's owner would read. */
        public final Map<String, String> sms = new ConcurrentHashMap<>();
        /** The code that last logged each phone in, which an automatic login (verify=zxlogin) repeats. */
        private final Map<String, String> loginCodes = new ConcurrentHashMap<>();
        /** Logged-in sessions: cookie value to phone. */
        private final Map<String, String> sessions = new ConcurrentHashMap<>();
        private final AtomicInteger orders = new AtomicInteger();

        private ShopApi(int port) throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", this::handle);
        }

        public static ShopApi start(int port) throws Exception {
            ShopApi api = new ShopApi(port);
            api.server.start();
            return api;
        }

        public void stop() {
            server.stop(0);
        }

        private void handle(HttpExchange exchange) throws java.io.IOException {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> p = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String route = query.getOrDefault("s", "").replaceFirst("^mhome/", "");
            String reply;
            if (route.equals("User/sendsms")) {
                reply = sendSms(p.getOrDefault("phone", ""));
            } else if (route.equals("User/login")) {
                reply = login(exchange, p.getOrDefault("username", ""), p.getOrDefault("code", ""), p.get("verify"));
            } else if (route.equals("Reserve/addorder")) {
                reply = addOrder(sessions.get(cookie(exchange)), p);
            } else {
                reply = json(1, "msg", "unknown route " + route);
            }
            System.out.println("api " + route + " " + p + " -> " + reply);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        private String sendSms(String phone) {
            if (!phone.matches("1\\d{10}")) {
                return json(1, "msg", "手机号格式不正确");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            sms.put(phone, code);
            System.out.println("SMS to " + phone + ": 验证码 " + code);
            return json(0, "msg", "验证码已发送");
        }

        private String login(HttpExchange exchange, String phone, String code, String verify) {
            if (phone.isEmpty() || code.isEmpty()) {
                return json(1, "msg", "手机号和验证码不能为空");
            }
            boolean auto = "zxlogin".equals(verify);
            if (!code.equals(auto ? loginCodes.get(phone) : sms.get(phone))) {
                return json(1, "msg", auto ? "自动登录失败, 请重新登录" : "验证码错误");
            }
            sms.remove(phone);
            loginCodes.put(phone, code);
            String session = token();
            sessions.put(session, phone);
            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; Path=/");
            return json(0, "msg", "登录成功", "key", token());
        }

        private String addOrder(String phone, Map<String, String> p) {
            if (phone == null) {
                return json(1, "msg", "请先登录");
            }
            for (String field : new String[] {"order_time", "order_address", "area", "keyword"}) {
                if (p.getOrDefault(field, "").trim().isEmpty()) {
                    return json(1, "msg", field + " 不能为空");
                }
            }
            String sn = String.format("ZX%08d", orders.incrementAndGet());
            return json(0, "msg", "预约成功", "sn_order", sn, "sname", p.get("keyword"),
                    "e_time", p.get("order_time"), "adderss", p.get("area") + " " + p.get("order_address"));
        }

        private String token() {
            return String.format("%016x", random.nextLong());
        }
    }

    static String cookie(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        for (String part : header == null ? new String[0] : header.split(";\\s*")) {
            if (part.startsWith("PHPSESSID=")) {
                return part.substring("PHPSESSID=".length());
            }
        }
        return "";
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A JSON object: error, then string fields given as name, value pairs. */
    static String json(int error, String... fields) {
        StringBuilder b = new StringBuilder("{\"error\":").append(error);
        for (int i = 0; i < fields.length; i += 2) {
            String value = fields[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r");
            b.append(",\"").append(fields[i]).append("\":\"").append(value).append('"');
        }
        return b.append('}').toString();
    }
}
