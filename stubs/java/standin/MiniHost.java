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
    public volatile int version = 1;
    private final Map<String, Service> services = new HashMap<String, Service>();
    private final List<Link> links = new CopyOnWriteArrayList<Link>();
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<PushListener>();
    /** Every request a phone sent, locally or through the relay, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
    private ServerSocket server;
    private DatagramSocket search;
    private volatile boolean running;

    public MiniHost(String ip, String mac, String gatename, String password) {
        this.ip = ip;
        this.mac = mac;
        this.gatename = gatename;
        this.password = password;
    }

    public void register(String msgType, Service service) {
        services.put(msgType, service);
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
                links.add(new Link(socket, PacketConstants.NATIVE_HEADER, new Link.Handler() {
                    public void onMessage(Link link, JSONObject msg) {
                        onLocalMessage(link, msg);
                    }

                    public void onClosed(Link link) {
                        links.remove(link);
                    }
                }, "minihost-" + mac));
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
            link.loggedIn = md5(password).equals(msg.getString("password"));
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
        Service service = services.get(type);
        if (service == null) {
            Home.log("minihost: no service for " + type);
            return replies;
        }
        synchronized (this) {
            service.handle(this, request, replies);
        }
        return replies;
    }

    /** Sends a message unasked to every phone that is logged in. */
    public void push(JSONObject msg) {
        for (Link link : links) {
            if (link.loggedIn) {
                link.send(msg);
            }
        }
        for (PushListener listener : pushListeners) {
            listener.onPush(this, msg);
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
