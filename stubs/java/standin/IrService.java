/*
 * Stand-in home (not part of the app): the mini host's IR part (ir_manager). The IR sockets join
 * the home as devices; remotes are devices on an IR socket (same extreadd), with either a code
 * file downloaded from the IR HTTP server (a library remote) or keys learned from a real remote (a
 * custom remote). A control has the socket measure, switch, send a key's code, test a format,
 * wait for a remote's key to match or learn, or fetch new firmware; results that come later are
 * pushed (add_result, math_result, study_result, result_test, delete_result).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class IrService implements MiniHost.Service {
    /** What an IR socket waits for: a key to match a remote by, or a key to learn. */
    static final int MATCH = 1;
    static final int LEARN = 2;
    /** How long the IR socket takes to store a downloaded code file. */
    static final long STORE_MS = 500;

    static final int POWER_OFF = 0xffd9;
    static final int POWER_ON = 0xffda;
    static final int ENVIRONMENT = 0xffdb;
    static final int TEST = 0xffdc;
    static final int LEARN_RESULT = 0xffdd;
    static final int AUTO_LINK = 0xffde;
    static final int DOWNLOAD = 0xffdf;
    static final int LEARN_KEY = 0xffe0;
    static final int CONTROL = 0xffe1;
    static final int UPGRADE = 0xffd8;
    /** The key a format's test code is: power, as the remote screens number it. */
    static final int POWER_KEY = 1;

    /** The device type of a library remote, by the library's device type (1 air conditioner, 2 TV, ...). */
    static final Map<Integer, Integer> REMOTE_TYPES = new HashMap<Integer, Integer>();

    static {
        REMOTE_TYPES.put(1, 0xff2);
        REMOTE_TYPES.put(2, 0xff3);
        REMOTE_TYPES.put(3, 0xfeb);
        REMOTE_TYPES.put(4, 0xfee);
        REMOTE_TYPES.put(7, 0xfec);
        REMOTE_TYPES.put(9, 0xfe9);
    }

    private final MiniHost host;
    private final IrCodeServer codeServer;
    private final List<IrSocket> sockets = new CopyOnWriteArrayList<IrSocket>();
    /** The remotes' keys: learned ones (deviceid, keynum, code, libir "") and code files (deviceid, libir). */
    final HostTable keys = new HostTable("irid", "deviceirlist");
    /** The codes of the code file each library remote downloaded, by key. */
    private final Map<Integer, Map<Integer, String>> files = new ConcurrentHashMap<Integer, Map<Integer, String>>();

    public IrService(MiniHost host, IrCodeServer codeServer) {
        this.host = host;
        this.codeServer = codeServer;
    }

    /**
     * A scene's or linkage's action on a remote's key: the host sends the key's code through the
     * remote's IR socket, as it does for a key pressed on a remote screen.
     */
    static void runKey(MiniHost host, JSONObject remote, String states) {
        JSONObject control = new JSONObject();
        control.put("msg_type", "ir_manager");
        control.put("command", "control");
        control.put("deviceid", remote.getIntValue("deviceid"));
        control.put("extreadd", remote.getString("extreadd"));
        control.put("controltype", CONTROL);
        control.put("states", states);
        host.act(control);
    }

    /** The IR socket joins the home Wi-Fi: the host adds it and reports it as a new device. */
    public JSONObject join(IrSocket socket) {
        socket.service = this;
        sockets.add(socket);
        JSONObject states = new JSONObject();
        states.put("ipaddr", socket.ip);
        states.put("power", socket.power);
        JSONObject device = new JSONObject();
        device.put("devicename", "IR socket");
        device.put("dev_type", socket.devType);
        device.put("dev_key", 1);
        device.put("roomid", 0);
        device.put("extreadd", socket.mac);
        device.put("netaddr", 0);
        device.put("version", socket.version);
        device.put("online", 1);
        device.put("security_mode", 0);
        device.put("warmtype", 0);
        device.put("warmtime", 0);
        device.put("states", states.toJSONString());
        host.table("device").add(device);
        JSONObject report = new JSONObject();
        report.putAll(device);
        report.put("msg_type", "new_device_manager");
        report.put("command", "query");
        report.put("from_role", "dorsavan");
        host.push(report);
        return device;
    }

    /**
     * A remote from the library on the IR socket, as the host keeps it after the phone added it:
     * the device, and its code file (the library's device type and m_keyfile) downloaded.
     */
    public JSONObject addLibraryRemote(IrSocket socket, String name, int roomId, int type, String keyfile) {
        JSONObject device = addRemote(socket, name, roomId, REMOTE_TYPES.get(type), 0);
        JSONObject libir = new JSONObject();
        libir.put("device_id", type);
        libir.put("m_keyfile", keyfile);
        libir.put("file_url", codeServer.url(type + "/codes/" + keyfile + ".txt"));
        store(device.getIntValue("deviceid"), libir, codes(fetch(libir.getString("file_url"))));
        return device;
    }

    /**
     * A custom remote of a device type (the library's: 1 air conditioner, 2 TV, ...) on the IR
     * socket, as the host keeps it after the phone added it; learn(...) gives it keys.
     */
    public JSONObject addCustomRemote(IrSocket socket, String name, int roomId, int type) {
        return addRemote(socket, name, roomId, 0xfef, type);
    }

    private JSONObject addRemote(IrSocket socket, String name, int roomId, int devType, int netaddr) {
        JSONObject states = new JSONObject();
        states.put("ipaddr", socket.ip);
        JSONObject device = new JSONObject();
        device.put("devicename", name);
        device.put("extreadd", socket.mac);
        device.put("dev_type", devType);
        device.put("dev_key", 1);
        device.put("netaddr", netaddr);
        device.put("roomid", roomId);
        device.put("states", states.toJSONString());
        device.put("online", 0);
        device.put("version", "1.0");
        device.put("security_mode", 0);
        device.put("warmtype", 0);
        device.put("warmtime", 0);
        return host.table("device").add(device);
    }

    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        String command = request.getString("command");
        if ("add".equals(command)) {
            JSONObject device = new JSONObject();
            for (String key : new String[] { "devicename", "extreadd", "dev_type", "dev_key", "netaddr", "roomid",
                    "states", "online", "version", "security_mode", "warmtype", "warmtime" }) {
                device.put(key, request.get(key));
            }
            host.table("device").add(device);
            JSONObject reply = MiniHost.reply(request, "success");
            for (String key : new String[] { "deviceid", "devicename", "extreadd", "states" }) {
                reply.put(key, device.get(key));
            }
            replies.add(reply);
        } else if ("query".equals(command)) {
            replies.addAll(keys.pages(request, keysOf(request.getIntValue("deviceid"))));
        } else if ("control".equals(command)) {
            control(request, replies);
        } else if ("delete".equals(command)) {
            delete(request, replies);
        }
    }

    private void control(JSONObject request, List<JSONObject> replies) {
        int deviceId = request.getIntValue("deviceid");
        JSONObject device = host.table("device").find(deviceId);
        IrSocket socket = socketOf(request.getString("extreadd"));
        if (device == null || socket == null) {
            JSONObject reply = MiniHost.reply(request, "device no exit");
            reply.put("deviceid", deviceId);
            replies.add(reply);
            return;
        }
        JSONObject states = parse(request.getString("states"));
        JSONObject reply = MiniHost.reply(request, "success");
        reply.put("deviceid", deviceId);
        switch (request.getIntValue("controltype")) {
        case ENVIRONMENT: {
            JSONObject value = new JSONObject();
            value.put("temperature", socket.temperature);
            value.put("humidity", socket.humidity);
            reply.put("states", value.toJSONString());
            break;
        }
        case POWER_ON:
        case POWER_OFF: {
            socket.power = request.getIntValue("controltype") == POWER_ON ? "on" : "off";
            JSONObject power = new JSONObject();
            power.put("power", socket.power);
            DeviceService.setStates(device, power.toJSONString());
            host.push(DeviceService.status(device));
            break;
        }
        case AUTO_LINK:
        case LEARN_KEY:
            socket.waitingDevice = deviceId;
            socket.waitingFor = request.getIntValue("controltype") == AUTO_LINK ? MATCH : LEARN;
            break;
        case LEARN_RESULT:
            if (!"success".equals(states.getString("test_result")) || socket.captured == null
                    || !states.containsKey("key_id")) {
                reply.put("result", "failed");
                break;
            }
            learn(states.getIntValue("remote_id"), states.getIntValue("key_id"), socket.captured);
            host.push(result("result_test", deviceId, "success"));
            break;
        case DOWNLOAD:
            download(deviceId, states);
            break;
        case TEST: {
            String format = states.getString("format_string");
            String code = format != null && format.startsWith("nec:")
                    ? IrSocket.necCode(Integer.parseInt(format.substring(4), 16), POWER_KEY) : socket.captured;
            if (code == null) {
                reply.put("result", "failed");
            } else {
                socket.send(code);
            }
            break;
        }
        case CONTROL: {
            String code = codeOf(states);
            if (code == null) {
                reply.put("result", "no code");
                break;
            }
            socket.send(code);
            if (states.getIntValue("device_id") == 1) {
                // an air conditioner's remote: the host keeps the state it set
                JSONObject air = new JSONObject();
                for (String key : new String[] { "cmode", "conoff", "ctemp", "cwind" }) {
                    air.put(key, states.getIntValue(key));
                }
                DeviceService.setStates(device, air.toJSONString());
            }
            break;
        }
        case UPGRADE: {
            String firmware = fetch(states.getString("file_url"));
            if (firmware == null || !firmware.startsWith("version=")) {
                reply.put("result", "failed");
                break;
            }
            socket.version = firmware.substring("version=".length()).trim();
            device.put("version", socket.version);
            HostTable.touch(device);
            break;
        }
        default:
            reply.put("result", "unknown control");
        }
        replies.add(reply);
    }

    /** The code a remote's key sends: from its code file (with an air conditioner's state), or learned. */
    private String codeOf(JSONObject states) {
        int key = states.getIntValue("ckey");
        if (states.containsKey("m_keyfile")) {
            for (JSONObject row : keys.rows()) {
                JSONObject libir = parse(row.getString("libir"));
                if (states.getString("m_keyfile").equals(libir.getString("m_keyfile"))) {
                    String code = files.get(row.getIntValue("deviceid")).get(key);
                    if (code != null && libir.getIntValue("device_id") == 1) {
                        code += String.format("%02X%02X%02X%02X", states.getIntValue("cmode"),
                                states.getIntValue("conoff"), states.getIntValue("ctemp"), states.getIntValue("cwind"));
                    }
                    return code;
                }
            }
            return null;
        }
        for (JSONObject row : keysOf(states.getIntValue("remote_id"))) {
            if (row.containsKey("keynum") && row.getIntValue("keynum") == key) {
                return row.getString("code");
            }
        }
        return null;
    }

    /** Downloads a library remote's code file; the socket stores it, then the host reports. */
    private void download(final int deviceId, final JSONObject states) {
        final JSONObject libir = new JSONObject();
        for (String key : new String[] { "device_id", "m_keyfile", "m_key_squen", "format_string", "format_rule",
                "file_url" }) {
            libir.put(key, states.get(key));
        }
        Home.daemon("irhost-download", new Runnable() {
            public void run() {
                Map<Integer, String> codes = codes(fetch(states.getString("file_url")));
                try {
                    Thread.sleep(STORE_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (!codes.isEmpty()) {
                    store(deviceId, libir, codes);
                }
                JSONObject result = result("add_result", deviceId, codes.isEmpty() ? "failed" : "success");
                result.put("libir", libir.toJSONString());
                host.push(result);
            }
        });
    }

    /** The codes of a code file ("<key>=<code>" a line), by key; none when there is no file. */
    private static Map<Integer, String> codes(String file) {
        Map<Integer, String> codes = new HashMap<Integer, String>();
        if (file != null) {
            for (String line : file.split("\n")) {
                String[] pair = line.split("=");
                if (pair.length == 2) {
                    codes.put(Integer.parseInt(pair[0].trim()), pair[1].trim());
                }
            }
        }
        return codes;
    }

    /** A library remote's code file, in place of what it had. */
    private synchronized void store(int deviceId, JSONObject libir, Map<Integer, String> codes) {
        files.put(deviceId, codes);
        removeKeys(deviceId, null);
        JSONObject row = new JSONObject();
        row.put("deviceid", deviceId);
        row.put("libir", libir.toJSONString());
        keys.add(row);
    }

    private void delete(JSONObject request, List<JSONObject> replies) {
        int deviceId = request.getIntValue("deviceid");
        int how = request.getIntValue("delcontrol");
        JSONObject keyList = parse(request.getString("keynum"));
        JSONObject reply = MiniHost.reply(request, "success");
        reply.put("deviceid", deviceId);
        reply.put("delcontrol", how);
        if (how == 1) {
            // the IR socket, with every remote on it
            JSONObject socket = host.table("device").find(deviceId);
            if (socket != null) {
                for (JSONObject device : host.table("device").rows()) {
                    if (socket.getString("extreadd").equals(device.getString("extreadd"))) {
                        host.table("device").remove(device.getIntValue("deviceid"));
                        removeKeys(device.getIntValue("deviceid"), null);
                    }
                }
            }
        } else if (keyList.containsKey("keys_id")) {
            // 2: the remote's keys go (the phone then deletes the remote); 4: the keys listed
            List<Integer> listed = new ArrayList<Integer>();
            JSONArray ids = keyList.getJSONArray("keys_id");
            for (int i = 0; i < ids.size(); i++) {
                listed.add(ids.getJSONObject(i).getIntValue("key_id"));
            }
            removeKeys(deviceId, listed);
            if (how == 4) {
                host.push(result("delete_result", deviceId, "success"));
            }
        } else {
            // 2 with a code file: the library remote's codes go
            removeKeys(deviceId, null);
            files.remove(deviceId);
        }
        replies.add(reply);
    }

    /** A key the IR socket captured while the host waited for one. */
    void keyCaptured(IrSocket socket, String hex) {
        JSONObject result = result(socket.waitingFor == MATCH ? "math_result" : "study_result", socket.waitingDevice,
                "success");
        if (socket.waitingFor == MATCH) {
            JSONArray maths = new JSONArray();
            for (int pulse : IrSocket.pulses(hex)) {
                maths.add(pulse);
            }
            result.put("maths", maths);
        }
        socket.waitingFor = 0;
        host.push(result);
    }

    /** A custom remote's key learned: the code the socket captured for it. */
    public synchronized void learn(int remoteId, int keyId, String code) {
        List<Integer> key = new ArrayList<Integer>();
        key.add(keyId);
        removeKeys(remoteId, key);
        JSONObject row = new JSONObject();
        row.put("deviceid", remoteId);
        row.put("keynum", keyId);
        row.put("code", code);
        // a learned key's row has an empty code file
        row.put("libir", "");
        keys.add(row);
    }

    /** Removes a remote's keys: those listed, or all of them (null). */
    private synchronized void removeKeys(int deviceId, List<Integer> listed) {
        for (JSONObject row : keysOf(deviceId)) {
            if (listed == null || (row.containsKey("keynum") && listed.contains(row.getIntValue("keynum")))) {
                keys.remove(row.getIntValue("irid"));
            }
        }
    }

    private synchronized List<JSONObject> keysOf(int deviceId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject row : keys.rows()) {
            if (row.getIntValue("deviceid") == deviceId) {
                list.add(row);
            }
        }
        return list;
    }

    /** The learned keys of a remote, by key number, with their codes. */
    public Map<Integer, String> learnedKeys(int deviceId) {
        Map<Integer, String> learned = new HashMap<Integer, String>();
        for (JSONObject row : keysOf(deviceId)) {
            if (row.containsKey("keynum")) {
                learned.put(row.getIntValue("keynum"), row.getString("code"));
            }
        }
        return learned;
    }

    private IrSocket socketOf(String mac) {
        for (IrSocket socket : sockets) {
            if (socket.mac.equals(mac)) {
                return socket;
            }
        }
        return null;
    }

    private static JSONObject result(String command, int deviceId, String result) {
        JSONObject msg = new JSONObject();
        msg.put("msg_type", "ir_manager");
        msg.put("command", command);
        msg.put("from_role", "dorsavan");
        msg.put("deviceid", deviceId);
        msg.put("result", result);
        return msg;
    }

    /** The body of a GET, or null when it fails. */
    static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject parse(String text) {
        try {
            JSONObject json = text == null ? null : JSONObject.parseObject(text);
            return json == null ? new JSONObject() : json;
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
