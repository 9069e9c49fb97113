/*
 * Stand-in home (not part of the app): the plug cloud's MQTT broker (moquette, 127.0.0.6:1883),
 * where the app's MQTT clients and the plug meet. It keeps nothing on disk and sends nothing out.
 * It notes the topics clients leave (the app leaves a request's answer topic once it has the answer).
 */
package standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class MqttBroker {
    public static final int PORT = 1883;

    private final String ip;
    private Server server;
    /** The topics clients left, in order. */
    public final List<String> left = new CopyOnWriteArrayList<String>();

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
        server = new Server();
        server.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "standin";
            }

            @Override
            public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                left.add(msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                Home.log("broker: " + error);
            }
        }));
    }

    public void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }
}
