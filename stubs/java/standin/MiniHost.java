/*
 * Stand-in home (not part of the app): the mini host ("small host" gateway) on loopback. It
 * answers the UDP search on 9101, takes the phone's TCP session (login_server, heartbeat) and
 * hands every other request to the service registered for its msg_type; services keep the host's
 * tables and may push messages (status) to every phone that is logged in, locally or through the
 * relay's tunnel.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.braletor.smallhost.service.server.socket.protocol.PacketConstants;

public class MiniHost {
    /** A part of the host's protocol: the requests of one msg_type. */
    public interface Service {
        /** Adds the replies to the request; pushes go through host.push. */
        void handle(MiniHost host, JSONObject request, List<JSONObject> replies);
    }

    /** Gets what the host pushes (the relay forwards it to the phones that tunnel to this host). */
    public interface PushListener {
        void onPush(MiniHost host, JSONObject msg);
    }

    public static final int SEARCH_PORT = 9101;

    public final String ip;
    public final String mac;
    public volatile String gatename;
    public volatile String password;
    /** The MD5 the phones log in with, once changed by a phone (the plain password is then unknown). */
    private volatile String passwordMd5;
    public volatile int version = 1;
    /** The host's own Wi-Fi (the hotspot a new host offers) and the home Wi-Fi it joins (gateway row ssid). */
    public volatile String apPassword = "12345678";
    public volatile String uplinkPassword;
    /** The relay the host was told to reach (wifi_manager setting). */
    public volatile String relayAddress;
    /** The ZigBee network: the last func_command (control) and the PAN id. */
    public volatile String zigbeeCommand = "off";
    public volatile int panid = 0x1a2b;
    /** The tables saved by the last backup (system_manager setting backup 0), or null. */
    private Map<String, HostTable> backup;
    private final Map<String, List<Service>> services = new HashMap<String, List<Service>>();
    private final Map<String, HostTable> tables = new HashMap<String, HostTable>();
    private final List<Link> links = new CopyOnWriteArrayList<Link>();
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<PushListener>();
    /** Every request a phone sent, locally or through the relay, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
    /** Pushes made while a request is handled, sent after its replies. */
    private List<JSONObject> deferred;
    private ServerSocket server;
    private DatagramSocket search;
    private volatile boolean running;

    public MiniHost(String ip, String mac, String gatename, String password) {
        this.ip = ip;
        this.mac = mac;
        this.gatename = gatename;
        this.password = password;
    }

    /**
     * Adds a service for a msg_type; where several serve one msg_type, each is asked in turn
     * until one adds a reply.
     */
    public void register(String msgType, Service service) {
        if (!services.containsKey(msgType)) {
            services.put(msgType, new ArrayList<Service>());
        }
        services.get(msgType).add(service);
    }

    /** Registers on this host every service the other host has (a second host of the same kind). */
    public void registerAll(MiniHost other) {
        for (Map.Entry<String, List<Service>> entry : other.services.entrySet()) {
            for (Service service : entry.getValue()) {
                register(entry.getKey(), service);
            }
        }
    }

    /** The MD5 of the host password, as login_server and gateway_manager modify send it. */
    public String passwordMd5() {
        String md5 = passwordMd5;
        return md5 != null ? md5 : md5(password);
    }

    /** Sets the password by its MD5 (a phone changed it). */
    public void setPasswordMd5(String md5) {
        passwordMd5 = md5;
        password = null;
    }

    /** The hotspot a host offers before it joins a home Wi-Fi. */
    public String apSsid() {
        return "dorsavan_" + mac.substring(mac.length() - 4);
    }

    /** Saves a copy of every table but the host's own (gateway). */
    public synchronized void backupTables() {
        backup = new HashMap<String, HostTable>();
        for (Map.Entry<String, HostTable> entry : tables.entrySet()) {
            if (!"gateway".equals(entry.getKey())) {
                backup.put(entry.getKey(), entry.getValue().copy());
            }
        }
    }

    /** Puts back the tables of the last backup; false when there is none. */
    public synchronized boolean restoreTables() {
        if (backup == null) {
            return false;
        }
        for (Map.Entry<String, HostTable> entry : tables.entrySet()) {
            if (!"gateway".equals(entry.getKey())) {
                entry.getValue().clear();
            }
        }
        for (Map.Entry<String, HostTable> entry : backup.entrySet()) {
            table(entry.getKey()).restore(entry.getValue());
        }
        return true;
    }

    /** One of the host's tables by its tablename, with the id and list keys the app reads. */
    public synchronized HostTable table(String name) {
        HostTable table = tables.get(name);
        if (table == null) {
            String[] keys = TABLE_KEYS.get(name);
            table = new HostTable(keys[0], keys[1]);
            tables.put(name, table);
        }
        return table;
    }

    private static final Map<String, String[]> TABLE_KEYS = new HashMap<String, String[]>();

    static {
        TABLE_KEYS.put("room", new String[] { "roomid", "roomlist" });
        TABLE_KEYS.put("device", new String[] { "deviceid", "devicelist" });
        TABLE_KEYS.put("scene", new String[] { "sceneid", "scenelist" });
        TABLE_KEYS.put("scenebind", new String[] { "scenecontrolid", "scenebindlist" });
        TABLE_KEYS.put("scenepanel", new String[] { "scenepanelid", "scenepanellist" });
        TABLE_KEYS.put("linkage", new String[] { "linkageid", "linkagelist" });
        TABLE_KEYS.put("linkcondition", new String[] { "linkconditionid", "linkageconlist" });
        TABLE_KEYS.put("linkexecl", new String[] { "linkexeclid", "linkageexecllist" });
        TABLE_KEYS.put("securitymode", new String[] { "securitymodeid", "securitymodelist" });
        TABLE_KEYS.put("securitycontact", new String[] { "contactid", "contactlist" });
        TABLE_KEYS.put("history", new String[] { "historyid", "historylist" });
        TABLE_KEYS.put("globalsetting", new String[] { "globalsettingid", "globalsettinglist" });
        TABLE_KEYS.put("gateway", new String[] { "gatewayid", "gatewaylist" });
    }

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public int port() {
        return server.getLocalPort();
    }

    public void start() throws IOException {
        running = true;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(ip), 0));
        Home.daemon("minihost-accept", new Runnable() {
            public void run() {
                accept();
            }
        });
        search = new DatagramSocket(null);
        search.setReuseAddress(true);
        search.bind(new InetSocketAddress(InetAddress.getByName(ip), SEARCH_PORT));
        Home.daemon("minihost-search", new Runnable() {
            public void run() {
                answerSearches();
            }
        });
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (Exception e) {
            // closed
        }
        search.close();
        for (Link link : links) {
            link.close();
        }
    }

    private void accept() {
        while (running) {
            try {
                Socket socket = server.accept();
                Link accepted = new Link(socket, PacketConstants.NATIVE_HEADER, new Link.Handler() {
                    public void onMessage(Link link, JSONObject msg) {
                        onLocalMessage(link, msg);
                    }

                    public void onClosed(Link link) {
                        links.remove(link);
                    }
                }, "minihost-" + mac);
                links.add(accepted);
                // Accepted while stop() closed the links: no link outlives the host.
                if (!running) {
                    accepted.close();
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void answerSearches() {
        byte[] buf = new byte[2048];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                search.receive(packet);
                String text = HomeCrypto.parseFrame(packet.getData(), packet.getLength(), PacketConstants.NATIVE_HEADER);
                if (text == null) {
                    continue;
                }
                JSONObject request = JSONObject.parseObject(text);
                if (!"search".equals(request.getString("msg_type")) || request.containsKey("server_ip")) {
                    continue;
                }
                JSONObject reply = new JSONObject();
                reply.put("msg_type", "search");
                reply.put("from_role", "dorsavan");
                reply.put("server_ip", ip);
                reply.put("port", port());
                reply.put("mac", mac);
                reply.put("gatename", gatename);
                byte[] frame = HomeCrypto.frame(PacketConstants.NATIVE_HEADER, reply.toJSONString());
                search.send(new DatagramPacket(frame, frame.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void onLocalMessage(Link link, JSONObject msg) {
        String type = msg.getString("msg_type");
        if ("login_server".equals(type)) {
            link.loggedIn = passwordMd5().equals(msg.getString("password"));
            JSONObject reply = reply(msg, link.loggedIn ? "success" : "password error");
            reply.put("version", version);
            link.send(reply);
            return;
        }
        if (!link.loggedIn) {
            return;
        }
        for (JSONObject reply : handle(msg)) {
            link.send(reply);
        }
        flushPushes();
    }

    /** The replies to one request, from the local session or the relay's tunnel. */
    public List<JSONObject> handle(JSONObject request) {
        received.add(request);
        List<JSONObject> replies = new ArrayList<JSONObject>();
        String type = request.getString("msg_type");
        if ("heartbeat".equals(type)) {
            replies.add(reply(request, "success"));
            return replies;
        }
        synchronized (this) {
            deferred = new ArrayList<JSONObject>();
            answer(request, replies);
        }
        if (replies.isEmpty()) {
            Home.log("minihost: no answer for " + type + " " + request.getString("command"));
        }
        return replies;
    }

    /**
     * The host carries out a control of its own (a scene's or a linkage's action) through the
     * service for its msg_type, as it would a phone's request; the replies go nowhere.
     */
    synchronized void act(JSONObject request) {
        answer(request, new ArrayList<JSONObject>());
    }

    private void answer(JSONObject request, List<JSONObject> replies) {
        String type = request.getString("msg_type");
        if (services.containsKey(type)) {
            for (Service service : services.get(type)) {
                service.handle(this, request, replies);
                if (!replies.isEmpty()) {
                    return;
                }
            }
        }
    }

    /**
     * Sends a message unasked to every phone that is logged in; while a request is handled, after
     * its replies (flushPushes).
     */
    public synchronized void push(JSONObject msg) {
        if (deferred != null) {
            deferred.add(msg);
            return;
        }
        for (Link link : links) {
            if (link.loggedIn) {
                link.send(msg);
            }
        }
        for (PushListener listener : pushListeners) {
            listener.onPush(this, msg);
        }
    }

    /** Sends the pushes the last request made. */
    public void flushPushes() {
        List<JSONObject> pushes;
        synchronized (this) {
            pushes = deferred;
            deferred = null;
        }
        if (pushes != null) {
            for (JSONObject msg : pushes) {
                push(msg);
            }
        }
    }

    /** A reply to the request: its msg_type and command, the host's role and the result. */
    public static JSONObject reply(JSONObject request, String result) {
        JSONObject reply = new JSONObject();
        reply.put("msg_type", request.getString("msg_type"));
        reply.put("command", request.getString("command"));
        reply.put("from_role", "dorsavan");
        reply.put("result", result);
        return reply;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
