/*
 * Stand-in home (not part of the app): a Wi-Fi device waiting to be set up. The phone's set-up
 * library (the smart-connection and EasyLink stand-ins) carries the Wi-Fi name and password to it:
 * here a UDP datagram to the device's loopback address on PORT, the name, a zero byte and the
 * password in UTF-8. When they are the home Wi-Fi's it joins the home (its join task runs, once);
 * any other name or password leaves it waiting.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

public class WifiSetup {
    /** The port a device waiting to be set up hears the set-up library on. */
    public static final int PORT = 6601;

    public final String ip;
    private final Runnable join;
    /** The Wi-Fi password it last heard; null until then. */
    public volatile String heardPassword;
    /** Whether it joined the home Wi-Fi. */
    public volatile boolean joined;
    private DatagramSocket udp;

    public WifiSetup(String ip, Runnable join) {
        this.ip = ip;
        this.join = join;
    }

    public void start() throws IOException {
        udp = Home.listenUdp("wifisetup-" + ip, ip, PORT, new Home.Datagrams() {
            public void received(DatagramSocket udp, DatagramPacket packet) {
                String frame = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                int zero = frame.indexOf('\0');
                if (zero >= 0) {
                    heard(frame.substring(0, zero), frame.substring(zero + 1));
                }
            }
        });
    }

    public void stop() {
        if (udp != null) {
            udp.close();
        }
    }

    private synchronized void heard(String ssid, String password) {
        if (!joined && Home.HOME_WIFI.equals(ssid) && Home.HOME_WIFI_PASSWORD.equals(password)) {
            joined = true;
            Home.log("wifi setup: " + ip + " joins " + ssid);
            join.run();
        }
        heardPassword = password;
    }
}
