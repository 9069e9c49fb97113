/*
 * Stand-in home (not part of the app): the plug cloud's MQTT broker (moquette, 127.0.0.6:1883),
 * where the app's MQTT clients and the plug meet. It keeps nothing on disk and sends nothing out.
 */
package standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.util.Properties;

public class MqttBroker {
    public static final int PORT = 1883;

    private final String ip;
    private final Server server = new Server();

    public MqttBroker(String ip) {
        this.ip = ip;
    }

    public String url() {
        return "tcp://" + ip + ":" + PORT;
    }

    public void start() throws IOException {
        Properties config = new Properties();
        config.setProperty("host", ip);
        config.setProperty("port", String.valueOf(PORT));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        server.startServer(new MemoryConfig(config));
    }

    public void stop() {
        server.stopServer();
    }
}
