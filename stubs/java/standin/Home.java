/*
 * Stand-in home (not part of the app): plays on loopback the servers and devices the app talks
 * to — the mini host (127.0.0.2), the relay / account server (127.0.0.1:8089), the IR socket
 * (127.0.0.16, UDP 6600; waiting to be set up on UDP 6601), an air sensor waiting to be set up
 * (127.0.0.19, UDP 6601), the IR HTTP server (127.0.0.5:8084), the Wi-Fi IR plug's cloud (HTTP,
 * MQTT broker) and IR code library (127.0.0.6), the plug (127.0.0.7) and a music box (127.0.0.18,
 * UDP 18090). Tests and the start run it in-process; `java standin.Home` runs it alone with a demo
 * account and host (README, "The stand-in home").
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class Home {
    public static final String RELAY_IP = System.getProperty("smallhost.relay.ip", "127.0.0.1");
    public static final int RELAY_PORT = 8089;
    public static final String HOST_IP = System.getProperty("smallhost.broadcast.ip", "127.0.0.2");
    public static final String IR_SERVER_IP = System.getProperty("smallhost.irserver.ip", "127.0.0.5");
    public static final String IR_SOCKET_IP = System.getProperty("smallhost.irsocket.ip", "127.0.0.16");
    public static final String PLUG_CLOUD_IP = java.net.URI.create(System.getProperty("smallhost.plugcloud.url", "http://127.0.0.6")).getHost();
    public static final String PLUG_IP = System.getProperty("smallhost.plug.broadcast.ip", "127.0.0.7");
    public static final String PLUG_MAC = "5c:cf:7f:a1:b2:c3";
    public static final String MUSIC_BOX_IP = System.getProperty("smallhost.music.broadcast.ip", "127.0.0.18");
    public static final String AIR_SENSOR_IP = System.getProperty("smallhost.airsensor.ip", "127.0.0.19");

    /** The home Wi-Fi the host is on: a device given this name and password joins the home. */
    public static final String HOME_WIFI = "HomeWiFi";
    public static final String HOME_WIFI_PASSWORD = "wifi-secret";

    public static final String DEMO_ACCOUNT = "13800000000";
    public static final String DEMO_PASSWORD = "123456";
    public static final String DEMO_HOST_MAC = "a0b1c2d3e4f5";
    /** A pattern on the app's 3 x 3 lock (dots 0 to 8), the only way the app takes a host password. */
    public static final String DEMO_HOST_PASSWORD = "01258";

    static volatile boolean verbose = Boolean.getBoolean("standin.verbose");

    public final Relay relay = new Relay(RELAY_IP, RELAY_PORT);
    public final MiniHost host = new MiniHost(HOST_IP, DEMO_HOST_MAC, "Home", DEMO_HOST_PASSWORD);
    /** The host's rooms, devices and ZigBee joining. */
    public final DeviceService devices = new DeviceService();
    public final IrCodeServer irServer = new IrCodeServer(IR_SERVER_IP);
    /** An IR socket (with a switched outlet) not yet on the home Wi-Fi: ir.join(irSocket) joins it. */
    public final IrSocket irSocket = new IrSocket(IR_SOCKET_IP, "5ccf7f0a0b0c", 0xff1);
    public IrService ir;
    /** The IR socket waiting to be set up (smart connection): given the home Wi-Fi, it joins. */
    public final WifiSetup irSocketSetup = new WifiSetup(IR_SOCKET_IP, new Runnable() {
        public void run() {
            ir.join(irSocket);
        }
    });
    /** A Wi-Fi air sensor waiting to be set up (EasyLink): given the home Wi-Fi, it reaches the host. */
    public final WifiSetup airSensorSetup = new WifiSetup(AIR_SENSOR_IP, new Runnable() {
        public void run() {
            DeviceService.wifiJoin(host, "Air sensor", 0xFEA, "c8934601a2b3", "{}");
        }
    });
    /** Hosts added with addRemoteHost. */
    private final List<MiniHost> otherHosts = new ArrayList<MiniHost>();
    public final LinkageService linkages = new LinkageService(host);
    public final PlugCloud plugCloud = new PlugCloud(PLUG_CLOUD_IP);
    public final MqttBroker broker = new MqttBroker(PLUG_CLOUD_IP);
    public final IrLibrary irLibrary = new IrLibrary(PLUG_CLOUD_IP);
    public final WifiPlug plug = new WifiPlug(PLUG_IP, PLUG_MAC, broker.url());
    /** A music box on the home network, not yet added to the host. */
    public final MusicBox musicBox = new MusicBox(MUSIC_BOX_IP, "bs5ccf7f0d0e0f", "Music box");

    /** Starts the relay and the mini host, with empty tables and no accounts. */
    public static Home start() throws Exception {
        Home home = new Home();
        home.registerServices();
        home.host.start();
        home.relay.addHost(home.host);
        try {
            home.relay.start();
            home.irServer.start();
            home.irSocket.start();
            home.irSocketSetup.start();
            home.airSensorSetup.start();
            home.musicBox.start();
        } catch (java.io.IOException e) {
            // An address is taken: leave nothing bound.
            home.stop();
            throw e;
        }
        return home;
    }

    /**
     * Starts the Wi-Fi IR plug's part of the home: its cloud, the IR code library, the broker and
     * the plug (they take seconds to start and stop, so only what uses them starts them).
     */
    public void startPlugs() throws Exception {
        plugsStarted = true;
        try {
            plugCloud.start();
            irLibrary.start();
            broker.start();
            plug.start();
        } catch (Exception e) {
            plug.stop();
            broker.stop();
            irLibrary.stop();
            plugCloud.stop();
            plugsStarted = false;
            throw e;
        }
    }

    private volatile boolean plugsStarted;

    /** The parts of the mini host's protocol, by msg_type (asked in this order). */
    private void registerServices() {
        SceneService scenes = new SceneService(host);
        host.register("scene_manager", scenes);
        host.register("scenepanel_manager", scenes);
        // Before the device service: it runs scenes and pressed panel keys, device controls go on.
        host.register("device_manager", scenes);
        host.register("device_manager", linkages); // a group linkage run (control 65535), before the devices'
        host.register("room_manager", devices);
        host.register("device_manager", devices);
        host.register("linkage_manager", linkages);
        devices.statesListeners.add(linkages);
        host.register("zigbee_network_config", new ZigbeeService());
        host.register("bsp_manager", new BspService());
        ApplianceService appliances = new ApplianceService();
        host.register("midea_manager", appliances);
        host.register("bulang_manager", appliances);
        SecurityService.install(host);
        ir = new IrService(host, irServer);
        host.register("ir_manager", ir);
        GatewayService gateway = new GatewayService();
        host.register("gateway_manager", gateway);
        host.register("wifi_manager", gateway);
        host.register("system_manager", new SystemService(relay));
    }

    public void stop() {
        if (plugsStarted) {
            plug.stop();
            broker.stop();
            irLibrary.stop();
            plugCloud.stop();
        }
        relay.stop();
        host.stop();
        irServer.stop();
        irSocket.stop();
        irSocketSetup.stop();
        airSensorSetup.stop();
        musicBox.stop();
        for (MiniHost other : otherHosts) {
            other.stop();
        }
    }

    /**
     * Another host, on another network: at 127.0.0.x, with the services of the demo host, known to
     * the relay (the phone reaches it only through the tunnel; the search goes to the demo host).
     */
    public MiniHost addRemoteHost(String ip, String mac, String gatename, String password) throws Exception {
        MiniHost other = new MiniHost(ip, mac, gatename, password);
        other.registerAll(host);
        other.start();
        relay.addHost(other);
        otherHosts.add(other);
        return other;
    }

    /** The demo account, with the demo host bound to it; a room with a light and a socket. */
    public void seedDemo() {
        relay.addAccount(DEMO_ACCOUNT, DEMO_PASSWORD).hosts.put(host.mac, host.gatename);
        int room = addRoom("Living room", 1);
        addDevice("Ceiling light", 0x01, room, "{\"power\":\"off\"}");
        addDevice("Socket", 0x05, room, "{\"power\":\"off\"}");
    }

    public int addRoom(String name, int roomType) {
        JSONObject room = new JSONObject();
        room.put("roomname", name);
        room.put("roomtype", roomType);
        return host.table("room").add(room).getIntValue("roomid");
    }

    /** A ZigBee device as the host keeps it after it joined (key 1, online). */
    public JSONObject addDevice(String name, int devType, int roomId, String states) {
        return DeviceService.zigbeeDevice(host, name, devType, roomId, states);
    }

    /** A scene as the app adds it (scenetype 2 to 8); returns its id. */
    public int addScene(String name, int sceneType) {
        return SceneService.addScene(host.table("scene"), name, sceneType).getIntValue("sceneid");
    }

    /** A device a scene switches: the control type (0xf0 on, 0xf1 off, ...) and states it applies. */
    public JSONObject addSceneDevice(int sceneId, JSONObject device, int controlType, String states) {
        return SceneService.addBind(host, sceneId, device.getIntValue("deviceid"), controlType, states);
    }

    /**
     * Someone presses a key (1 up) of a scene panel or door station in the house: the host does
     * what the key is bound to and pushes the changed devices. False when the key is bound to
     * nothing.
     */
    public boolean pressPanelKey(int panelDeviceId, int keyno) {
        synchronized (host) {
            return SceneService.pressKey(host, panelDeviceId, keyno);
        }
    }

    static void log(String text) {
        if (verbose) {
            System.out.println("[home] " + text);
        }
    }

    static void daemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** What a stand-in device on UDP does with each datagram it receives. */
    interface Datagrams {
        void received(DatagramSocket udp, DatagramPacket packet) throws Exception;
    }

    /**
     * Binds UDP on the address and hands each datagram received to the device, on a thread of its
     * own, until the socket is closed; a datagram the device fails on is dropped.
     */
    static DatagramSocket listenUdp(String name, String ip, int port, final Datagrams device) throws IOException {
        final DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(InetAddress.getByName(ip), port));
        daemon(name, new Runnable() {
            public void run() {
                byte[] buf = new byte[2048];
                while (!udp.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        udp.receive(packet);
                        device.received(udp, packet);
                    } catch (Exception e) {
                        if (udp.isClosed()) {
                            return;
                        }
                    }
                }
            }
        });
        return udp;
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        Home home = start();
        home.startPlugs();
        home.seedDemo();
        System.out.println("Stand-in home: relay " + RELAY_IP + ":" + RELAY_PORT + ", mini host " + HOST_IP
                + ":" + home.host.port() + " (search on " + MiniHost.SEARCH_PORT + ", password "
                + DEMO_HOST_PASSWORD + "); account " + DEMO_ACCOUNT + " / " + DEMO_PASSWORD + "; plug cloud, broker and IR"
                + " code library " + PLUG_CLOUD_IP + ", plug " + PLUG_IP + " (" + home.plug.apSsid + "). Ctrl-C ends it.");
        Console.run(home);
    }
}
