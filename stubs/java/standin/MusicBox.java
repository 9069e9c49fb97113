/*
 * Stand-in home (not part of the app): a music box (a background-music player with its own
 * screen) on the home network. It listens on UDP 18090 and answers a SearchHost request with its
 * id and name. Frames are a 4-digit hex length and the JSON body, both ways.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicBox {
    public static final int PORT = 18090;

    public final String ip;
    public final String deviceId;
    public volatile String deviceName;
    /** Every request the phone sent it. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
    private DatagramSocket udp;

    public MusicBox(String ip, String deviceId, String deviceName) {
        this.ip = ip;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    public void start() throws Exception {
        udp = Home.listenUdp("musicbox-" + deviceId, ip, PORT, new Home.Datagrams() {
            public void received(DatagramSocket udp, DatagramPacket packet) throws Exception {
                answer(udp, packet);
            }
        });
    }

    public void stop() {
        if (udp != null) {
            udp.close();
        }
    }

    private void answer(DatagramSocket udp, DatagramPacket packet) throws Exception {
        JSONObject request = parse(packet.getData(), packet.getLength());
        if (request == null) {
            return;
        }
        received.add(request);
        Home.log("musicbox: " + request);
        if (!"SearchHost".equals(request.getString("cmd")) || !"request".equals(request.getString("direction"))) {
            return;
        }
        JSONObject arg = new JSONObject();
        arg.put("deviceId", deviceId);
        arg.put("deviceName", deviceName);
        JSONObject reply = new JSONObject();
        reply.put("sendId", deviceId);
        reply.put("recvId", request.getString("sendId"));
        reply.put("cmd", "SearchHost");
        reply.put("direction", "response");
        reply.put("arg", arg);
        byte[] frame = frame(reply.toJSONString());
        udp.send(new DatagramPacket(frame, frame.length, packet.getSocketAddress()));
    }

    /** The JSON body of a frame, or null when the frame is not one. */
    private static JSONObject parse(byte[] data, int length) {
        if (length < 4) {
            return null;
        }
        try {
            int size = Integer.parseInt(new String(data, 0, 4, StandardCharsets.US_ASCII), 16);
            if (size > length - 4) {
                return null;
            }
            return JSONObject.parseObject(new String(data, 4, size, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] frame(String body) {
        byte[] json = body.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[json.length + 4];
        System.arraycopy(String.format("%04x", json.length).getBytes(StandardCharsets.US_ASCII), 0, out, 0, 4);
        System.arraycopy(json, 0, out, 4, json.length);
        return out;
    }
}
