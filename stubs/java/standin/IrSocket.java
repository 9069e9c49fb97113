/*
 * Stand-in home (not part of the app): the IR socket (the mini host's IR blaster) on the home
 * Wi-Fi. It listens on UDP 6600 for the phone's plain JSON (mode_config), measures the room, sends
 * the IR codes the host tells it to, and captures what a remote pointed at it sends while the host
 * waits for a key to match or learn.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IrSocket {
    public static final int PORT = 6600;

    public final String ip;
    /** Its address on the host (the device's extreadd). */
    public final String mac;
    /** IirSocketPower (0xff1, with a switched outlet) or IirSocket (0xff0). */
    public final int devType;
    public volatile int temperature = 24;
    public volatile int humidity = 55;
    public volatile String power = "on";
    public volatile String version = "1.0";
    /** The mode mode_config set; 0 until then. */
    public volatile int mode;
    /** Every message the phone sent it over UDP. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
    /** Every IR code it sent, as hex. */
    public final List<String> sent = new CopyOnWriteArrayList<String>();
    /** The last code a remote sent it. */
    public volatile String captured;

    /** What the host waits for: a key to match (IrService.MATCH) or to learn (IrService.LEARN). */
    volatile int waitingFor;
    /** The device the result of that wait goes to. */
    volatile int waitingDevice;
    volatile IrService service;
    private DatagramSocket udp;

    public IrSocket(String ip, String mac, int devType) {
        this.ip = ip;
        this.mac = mac;
        this.devType = devType;
    }

    public void start() throws Exception {
        udp = Home.listenUdp("irsocket-" + mac, ip, PORT, new Home.Datagrams() {
            public void received(DatagramSocket udp, DatagramPacket packet) {
                JSONObject msg = JSONObject.parseObject(new String(packet.getData(), 0, packet.getLength(),
                        StandardCharsets.UTF_8));
                received.add(msg);
                Home.log("irsocket: " + msg);
                if ("mode_config".equals(msg.getString("command"))) {
                    mode = msg.getIntValue("mode");
                }
            }
        });
    }

    public void stop() {
        if (udp != null) {
            udp.close();
        }
    }

    /** Sends an IR code into the room. */
    void send(String hex) {
        sent.add(hex);
        Home.log("irsocket sends " + hex);
    }

    /**
     * A remote pointed at the socket sends the given code (hex): the socket captures it and, when
     * the host waits for a key, the host reports it to the phone.
     */
    public void receiveRemote(String hex) {
        captured = hex;
        IrService to = service;
        if (to != null && waitingFor != 0) {
            to.keyCaptured(this, hex);
        }
    }

    /**
     * The pulse lengths (microseconds, mark then space) of a code sent the NEC way: a 9 ms header
     * mark and 4.5 ms space, then per bit, most significant first, a 560 us mark and a 560 us (0)
     * or 1690 us (1) space, and a last mark.
     */
    static int[] pulses(String hex) {
        int bits = hex.length() * 4;
        int[] pulses = new int[2 + bits * 2 + 1];
        pulses[0] = 9000;
        pulses[1] = 4500;
        for (int i = 0; i < bits; i++) {
            int nibble = Character.digit(hex.charAt(i / 4), 16);
            boolean one = ((nibble >> (3 - i % 4)) & 1) == 1;
            pulses[2 + 2 * i] = 560;
            pulses[3 + 2 * i] = one ? 1690 : 560;
        }
        pulses[pulses.length - 1] = 560;
        return pulses;
    }

    /** The code of a key in an NEC format: address, its inverse, key, its inverse. */
    public static String necCode(int address, int key) {
        return String.format("%02X%02X%02X%02X", address, ~address & 0xff, key, ~key & 0xff);
    }
}
