/*
 * Stand-in home (not part of the app): the IR HTTP server (the code's 203.0.113.5:8084). It
 * answers the IR socket's firmware version request, serves that firmware, and serves the code
 * files of the IR code library (src/main/sql/Syrora_Remote.sql): per key, the code a remote of
 * that model sends.
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IrCodeServer {
    public static final int PORT = 8084;
    /** Keys of a code file: 0 to 79, the largest key number a remote screen sends. */
    static final int KEYS = 80;

    public final String ip;
    /** The code files by path ("<device type>/codes/<m_keyfile>.txt"), by the address of their codes. */
    public final Map<String, Integer> codeFiles = new ConcurrentHashMap<String, Integer>();
    /** The newest firmware of the IR socket. */
    public volatile String firmwareVersion = "1.2";
    private HttpServer server;

    public IrCodeServer(String ip) {
        this.ip = ip;
        codeFiles.put("2/codes/bv100.txt", 0x04);
        codeFiles.put("2/codes/bv200.txt", 0x20);
        codeFiles.put("2/codes/nt1.txt", 0x20);
        codeFiles.put("1/codes/ca1.txt", 0x88);
        codeFiles.put("1/codes/ca2.txt", 0xB2);
        codeFiles.put("3/codes/sb1.txt", 0x40);
        codeFiles.put("4/codes/dp1.txt", 0x2D);
        codeFiles.put("7/codes/sc1.txt", 0x6E);
        codeFiles.put("9/codes/sw1.txt", 0x7A);
    }

    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), PORT), 0);
        server.createContext("/update/ir/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                answer(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void answer(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = null;
            if (path.equals("/update/ir/version") && "irplug".equals(query.get("productName"))) {
                JSONObject product = new JSONObject();
                product.put("version", firmwareVersion);
                product.put("path", firmwareFile());
                JSONObject reply = new JSONObject();
                reply.put("product", product);
                body = reply.toJSONString();
            } else if (path.equals("/update/ir/plug") && firmwareFile().equals(query.get("path"))) {
                body = "version=" + firmwareVersion + "\n";
            } else if (path.equals("/update/ir/download") && codeFiles.containsKey(query.get("path"))) {
                int address = codeFiles.get(query.get("path"));
                StringBuilder file = new StringBuilder();
                for (int key = 0; key < KEYS; key++) {
                    file.append(key).append('=').append(IrSocket.necCode(address, key)).append('\n');
                }
                body = file.toString();
            }
            Home.log("ir server: " + exchange.getRequestURI() + (body == null ? " not found" : ""));
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    /** The address of a code file ("<device type>/codes/<m_keyfile>.txt"). */
    public String url(String path) {
        return "http://" + ip + ":" + PORT + "/update/ir/download?path=" + path;
    }

    private String firmwareFile() {
        return "irplug-" + firmwareVersion + ".bin";
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
