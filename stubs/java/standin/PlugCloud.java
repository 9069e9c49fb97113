/*
 * Stand-in home (not part of the app): the Wi-Fi IR plug's cloud, the HTTP API the app posts to
 * (127.0.0.6:8080, /smarthome/shtj/plugsdk/<endpoint>, a JSON body; answers {errcode, data},
 * 10000 = done). It gives each phone a user token (init), keeps which users may use which plug and
 * as what (auth: group 1 the plug's owner, 2 a user it was shared with), the plugs' names, and the
 * share codes an owner makes (buildAuthCode) that another user redeems for the owner's token
 * (grantByCode).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves each HTTP request under ROOT through handle, which takes the rest of the path as the
 * endpoint, logs the endpoint and body in received, and answers with done's {errcode 10000, data}
 * or fail's bare errcode; an unknown endpoint gets 10002. The state the endpoints share is the
 * devices map by token, the auths list and the share codes. authorise keeps one right per user and
 * plug by replacing any earlier one, and gives a new plug remote_id 1001 plus the count of plugs
 * known before it. An auth as owner (group 1) fails with 10003 when a different user already owns
 * the plug, and buildAuthCode makes a code only for that plug's owner.
 */
public class PlugCloud {
    public static final int PORT = 8080;
    static final String ROOT = "/smarthome/shtj/plugsdk/";
    static final int DONE = 10000;
    static final int NO_PARAMS = 10002;
    static final int FORBIDDEN = 10003;
    static final int NOT_FOUND = 10010;
    public static final int OWNER = 1;
    public static final int SHARED = 2;

    /** A plug the cloud knows. */
    public static class Device {
        public final String token;
        public volatile String name;
        public volatile int type;
        public volatile String wifiName = "";
        public final String remoteId;

        Device(String token, String remoteId) {
            this.token = token;
            this.remoteId = remoteId;
        }
    }

    /** A user's right to a plug. */
    public static class Auth {
        public final String user;
        public final String device;
        public final int group;

        Auth(String user, String device, int group) {
            this.user = user;
            this.device = device;
            this.group = group;
        }
    }

    private final String ip;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    public final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
    public final List<Auth> auths = new CopyOnWriteArrayList<Auth>();
    public final List<String> users = new CopyOnWriteArrayList<String>();
    /** Share codes: code -> {device_token, host_token (the owner's token)}. */
    private final Map<String, JSONObject> codes = new ConcurrentHashMap<String, JSONObject>();
    /** Every request: the endpoint, then its body. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    public PlugCloud(String ip) {
        this.ip = ip;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(ip, PORT), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** A new user, as init makes one for a phone. */
    public String newUser() {
        String token = hex(16);
        users.add(token);
        return token;
    }

    /** Gives a user a right to a plug (the cloud learns the plug at its first right). */
    public Device authorise(String user, String deviceToken, String name, int group, String wifiName) {
        Device device = devices.computeIfAbsent(deviceToken, t -> new Device(t, String.valueOf(1001 + devices.size())));
        if (name != null && !name.isEmpty()) {
            device.name = name;
        }
        if (wifiName != null && !wifiName.isEmpty()) {
            device.wifiName = wifiName;
        }
        auths.removeIf(a -> a.user.equals(user) && a.device.equals(deviceToken));
        auths.add(new Auth(user, deviceToken, group));
        return device;
    }

    /** The user's right to the plug, or null. */
    public Auth auth(String user, String deviceToken) {
        for (Auth auth : auths) {
            if (auth.user.equals(user) && auth.device.equals(deviceToken)) {
                return auth;
            }
        }
        return null;
    }

    /** A share code of an owner's plug, as buildAuthCode makes one. */
    public String newCode(String owner, String deviceToken) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(code, new JSONObject().fluentPut("device_token", deviceToken).fluentPut("host_token", owner));
        return code;
    }

    /** The plug a share code is for, or null. */
    public String codeFor(String code) {
        JSONObject made = codes.get(code);
        return made == null ? null : made.getString("device_token");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(ROOT.length());
        JSONObject request = JSON.parseObject(IrLibrary.readAll(exchange.getRequestBody()));
        if (request == null) {
            request = new JSONObject();
        }
        received.add(new JSONObject().fluentPut("endpoint", endpoint).fluentPut("body", request));
        Home.log("plug cloud " + endpoint + " " + request);
        JSONObject answer = answer(endpoint, request);
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String endpoint, JSONObject request) {
        switch (endpoint) {
            case "init":
                return done(new JSONObject().fluentPut("user_token", newUser()));
            case "message":
                // No news for the phones.
                return done(null);
            case "loadAuthedDevices": {
                String user = request.getString("user_token");
                JSONArray list = new JSONArray();
                for (Auth auth : auths) {
                    Device device = devices.get(auth.device);
                    if (auth.user.equals(user) && device != null) {
                        list.add(new JSONObject().fluentPut("device_token", device.token)
                                .fluentPut("device_name", device.name).fluentPut("device_type", device.type)
                                .fluentPut("group", auth.group).fluentPut("remote_id", device.remoteId)
                                .fluentPut("wifi_name", device.wifiName));
                    }
                }
                return done(list);
            }
            case "auth": {
                String deviceToken = request.getString("device_token");
                String user = request.getString("user_token");
                int group = request.getIntValue("group");
                if (deviceToken == null || user == null || (group != OWNER && group != SHARED)) {
                    return fail(NO_PARAMS);
                }
                Device known = devices.get(deviceToken);
                if (group == OWNER && known != null && owner(deviceToken) != null
                        && !owner(deviceToken).equals(user)) {
                    return fail(FORBIDDEN);
                }
                Device device = authorise(user, deviceToken, request.getString("device_name"), group,
                        request.getString("wifi_name"));
                device.type = request.getIntValue("device_type");
                return done(null);
            }
            case "buildAuthCode": {
                String deviceToken = request.getString("device_token");
                Auth auth = auth(request.getString("user_token"), deviceToken);
                if (auth == null || auth.group != OWNER) {
                    return fail(FORBIDDEN);
                }
                String code = newCode(auth.user, deviceToken);
                Device device = devices.get(deviceToken);
                return done(new JSONObject().fluentPut("code", code).fluentPut("remote_id", device.remoteId)
                        .fluentPut("wifi_name", device.wifiName));
            }
            case "grantByCode": {
                JSONObject code = codes.get(String.valueOf(request.getString("code")));
                if (code == null || !code.getString("device_token").equals(request.getString("device_token"))) {
                    return fail(FORBIDDEN);
                }
                return done(new JSONObject().fluentPut("host_token", code.getString("host_token")));
            }
            case "deleteUser": {
                Auth auth = auth(request.getString("user_token"), request.getString("device_token"));
                if (auth == null) {
                    return fail(NOT_FOUND);
                }
                auths.remove(auth);
                return done(null);
            }
            case "modifyDeviceName": {
                Device device = devices.get(String.valueOf(request.getString("device_token")));
                String name = request.getString("device_name");
                if (device == null || name == null || name.isEmpty()) {
                    return fail(device == null ? NOT_FOUND : NO_PARAMS);
                }
                device.name = name;
                return done(null);
            }
            default:
                return fail(NO_PARAMS);
        }
    }

    private String owner(String deviceToken) {
        for (Auth auth : auths) {
            if (auth.device.equals(deviceToken) && auth.group == OWNER) {
                return auth.user;
            }
        }
        return null;
    }

    private static JSONObject done(Object data) {
        return new JSONObject().fluentPut("errcode", DONE).fluentPut("data", data);
    }

    private static JSONObject fail(int errcode) {
        return new JSONObject().fluentPut("errcode", errcode);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder text = new StringBuilder();
        for (byte x : b) {
            text.append(String.format("%02x", x));
        }
        return text.toString();
    }

}
