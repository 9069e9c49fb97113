/*
 * Stand-in home (not part of the app): the Wi-Fi IR plug (127.0.0.7). Unset, it offers its own
 * access point (apSsid, its MAC as BSSID: the test's Wi-Fi shadow shows it in the phone's scan).
 * It answers the LAN search (UDP 1025, "Search AirM2M IOT Device") with its description, and takes
 * requests {user_token, streams:[{id, method?, value?}]} by CoAP (POST
 * coap://<ip>:5683/v1/feeds/<token>/request) and by MQTT (v1/feeds/<token>/request/<id> on the
 * cloud's broker, answered on .../response/<id>), answering {streams:[{id, errorcode, value?}]}.
 * It keeps the home Wi-Fi it was given (402), its main account (1100, 1101) and shared accounts
 * (1102, 1103), its name (200, 201), and records each IR code it is told to send (1202).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.config.CoapConfig;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.core.server.resources.CoapExchange;
import org.eclipse.californium.elements.config.Configuration;
import org.eclipse.californium.elements.config.UdpConfig;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class WifiPlug {
    public static final int SEARCH_PORT = 1025;
    public static final int COAP_PORT = 5683;
    static final String SEARCH = "Search AirM2M IOT Device";
    static final int OK = 0;
    static final int UNSUPPORTED = 4;
    static final int UNAUTHORISED = 20;
    static final int MAIN_ACCOUNT_EXISTS = 1001;
    static final int NO_PERMIT = 1002;

    /** An IR code the plug was told to send: carrier frequency and code bytes. */
    public static class IrCode {
        public final int freq;
        public final byte[] code;

        IrCode(int freq, byte[] code) {
            this.freq = freq;
            this.code = code;
        }

        @Override
        public String toString() {
            return freq + ":" + Arrays.toString(code);
        }
    }

    public final String ip;
    public final String mac;
    public final String token;
    public final String apSsid;
    public final String sn = "TJ20180001";
    public final String version = "1.0.3";
    public volatile String name = "Wi-Fi IR plug";
    /** The home Wi-Fi it was told to join, or null while it offers its own access point. */
    public volatile String stationSsid;
    public volatile String stationPassword;
    public volatile String mainAccount;
    public final List<String> sharedAccounts = new CopyOnWriteArrayList<String>();
    /** The IR codes it sent, in order. */
    public final List<IrCode> irSent = new CopyOnWriteArrayList<IrCode>();
    /** Every request, with how it came ("coap" or "mqtt"). */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    private final String brokerUrl;
    private DatagramSocket search;
    private CoapServer coap;
    private MqttClient mqtt;
    private ExecutorService answers;
    private volatile boolean running;

    public WifiPlug(String ip, String mac, String brokerUrl) {
        this.ip = ip;
        this.mac = mac;
        this.brokerUrl = brokerUrl;
        String hex = mac.replace(":", "");
        this.token = "tj" + hex;
        this.apSsid = "TianJia_Socket_" + hex.substring(hex.length() - 4).toUpperCase();
    }

    public void start() throws Exception {
        running = true;
        answers = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "plug-mqtt");
            thread.setDaemon(true);
            return thread;
        });
        search = new DatagramSocket(new InetSocketAddress(ip, SEARCH_PORT));
        Home.daemon("plug-search", this::answerSearches);

        CoapConfig.register();
        UdpConfig.register();
        Configuration config = Configuration.createStandardWithoutFile();
        coap = new CoapServer(config);
        coap.addEndpoint(new CoapEndpoint.Builder().setConfiguration(config)
                .setInetSocketAddress(new InetSocketAddress(ip, COAP_PORT)).build());
        coap.add(new CoapResource("v1").add(new CoapResource("feeds").add(new CoapResource(token)
                .add(new CoapResource("request") {
                    @Override
                    public void handlePOST(CoapExchange exchange) {
                        String reply = handle("coap", exchange.getRequestText());
                        exchange.respond(CoAP.ResponseCode.CONTENT, reply, MediaTypeRegistry.APPLICATION_JSON);
                    }
                }))));
        coap.start();

        mqtt = new MqttClient(brokerUrl, "plug-" + mac.replace(":", ""), new MemoryPersistence());
        mqtt.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
                String response = topic.replace("/request/", "/response/");
                answers.execute(() -> {
                    try {
                        mqtt.publish(response, handle("mqtt", payload).getBytes(StandardCharsets.UTF_8), 1, false);
                    } catch (Exception e) {
                        Home.log("plug: no answer on " + response + ": " + e);
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        // Like the device, it tries again when the cloud does not take it at once.
        for (int attempt = 1; ; attempt++) {
            try {
                mqtt.connect(options);
                break;
            } catch (MqttException e) {
                if (attempt == 5) {
                    throw e;
                }
                Home.log("plug: cloud connection refused, again: " + e);
                Thread.sleep(500);
            }
        }
        mqtt.subscribe("v1/feeds/" + token + "/request/+", 1);
    }

    public void stop() {
        running = false;
        if (search != null) {
            search.close();
            search = null;
        }
        if (coap != null) {
            coap.destroy();
            coap = null;
        }
        try {
            if (mqtt != null) {
                mqtt.disconnectForcibly(0, 100);
                mqtt.close();
            }
        } catch (Exception e) {
            Home.log("plug: " + e);
        }
        mqtt = null;
        if (answers != null) {
            answers.shutdownNow();
        }
    }

    /** What the plug tells the LAN search and the device info request. */
    public JSONObject describe() {
        return new JSONObject().fluentPut("mac", mac).fluentPut("name", name).fluentPut("ip", ip)
                .fluentPut("token", token).fluentPut("ssid", stationSsid == null ? apSsid : stationSsid)
                .fluentPut("version", version).fluentPut("sn", sn);
    }

    private void answerSearches() {
        byte[] buffer = new byte[512];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                search.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                if (SEARCH.equals(text)) {
                    byte[] reply = describe().toJSONString().getBytes(StandardCharsets.UTF_8);
                    search.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (running) {
                    Home.log("plug search: " + e);
                }
            }
        }
    }

    /** One request, by CoAP or MQTT: the answer's text. */
    synchronized String handle(String via, String payload) {
        JSONObject request = JSON.parseObject(payload);
        received.add(new JSONObject().fluentPut("via", via).fluentPut("request", request));
        Home.log("plug " + via + " " + payload);
        String user = request.getString("user_token");
        JSONArray streams = request.getJSONArray("streams");
        JSONArray answers = new JSONArray();
        for (int i = 0; streams != null && i < streams.size(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            JSONObject answer = new JSONObject().fluentPut("id", stream.getIntValue("id"));
            answer.put("errorcode", apply(user, stream, answer));
            answers.add(answer);
        }
        return new JSONObject().fluentPut("streams", answers).toJSONString();
    }

    private int apply(String user, JSONObject stream, JSONObject answer) {
        boolean main = user != null && user.equals(mainAccount);
        boolean allowed = main || sharedAccounts.contains(user);
        Object value = stream.get("value");
        switch (stream.getIntValue("id")) {
            case 402: {
                if (mainAccount != null && !main) {
                    return UNAUTHORISED;
                }
                JSONObject station = ((JSONObject) value).getJSONObject("station").getJSONObject("Connect_Station");
                stationSsid = station.getString("ssid");
                stationPassword = station.getString("password");
                return OK;
            }
            case 1100:
                if (mainAccount != null && !main) {
                    return MAIN_ACCOUNT_EXISTS;
                }
                mainAccount = String.valueOf(value);
                return OK;
            case 1101:
                if (!main || !mainAccount.equals(value)) {
                    return NO_PERMIT;
                }
                mainAccount = null;
                sharedAccounts.clear();
                return OK;
            case 1102:
                if (!main) {
                    return NO_PERMIT;
                }
                sharedAccounts.add(((JSONObject) value).getString("user_token"));
                return OK;
            case 1103:
                if (!main && !String.valueOf(value).equals(user)) {
                    return NO_PERMIT;
                }
                sharedAccounts.remove(String.valueOf(value));
                return OK;
            case 200: {
                if (!allowed) {
                    return UNAUTHORISED;
                }
                JSONObject info = describe();
                info.remove("token");
                answer.put("value", info);
                return OK;
            }
            case 201:
                if (!main) {
                    return NO_PERMIT;
                }
                name = String.valueOf(value);
                return OK;
            case 1202: {
                if (!allowed) {
                    return UNAUTHORISED;
                }
                JSONArray waves = value instanceof JSONArray ? (JSONArray) value : new JSONArray().fluentAdd(value);
                for (int i = 0; i < waves.size(); i++) {
                    ByteBuffer wave = ByteBuffer.wrap(Base64.getDecoder().decode(waves.getJSONObject(i).getString("wave")));
                    int freq = wave.getInt();
                    byte[] code = new byte[wave.remaining()];
                    wave.get(code);
                    irSent.add(new IrCode(freq, code));
                }
                return OK;
            }
            default:
                return UNSUPPORTED;
        }
    }
}
