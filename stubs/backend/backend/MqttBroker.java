// Stand-in for the dispatch system's MQTT broker (not rebuilt here): a served Moquette broker in this
// process on 127.0.0.1, plain on 1883 and TLS on 8883 with the backend's test certificate, the ports and
// password the MQTT info answer of stubs/backend/data names (mqtt.example .../midGetConnParam). It records
// what clients publish and subscribe to and can publish to a topic itself, as the dispatch system and other clients do.
package backend;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public final class MqttBroker {

    public static final int PORT = 1883;
    public static final int SSL_PORT = 8883;
    /** The password of the MQTT info answer; the user name is the driver's, any is taken. */
    public static final String PASSWORD = "mqtt-D0001";

    /** One message a client published, as the broker received it. */
    public static final class Published {
        public final String clientId;
        public final String topic;
        public final String payload;

        Published(String clientId, String topic, String payload) {
            this.clientId = clientId;
            this.topic = topic;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return clientId + " " + topic + " " + payload;
        }
    }

    /**
     * Robolectric loads this class once per sandbox, so what the broker records and the means to publish
     * through it and list its clients live in JDK objects kept under this system property: every copy of
     * the class sees the one broker.
     */
    private static final String SHARED = "backend.mqtt-broker";

    private final List<String[]> published;
    private final List<String> subscribed;
    private final BiConsumer<String, String> publisher;
    private final Supplier<List<String>> clients;

    @SuppressWarnings("unchecked")
    private MqttBroker(Object[] shared) {
        this.published = (List<String[]>) shared[0];
        this.subscribed = (List<String>) shared[1];
        this.publisher = (BiConsumer<String, String>) shared[2];
        this.clients = (Supplier<List<String>>) shared[3];
    }

    /** Starts the broker once per JVM and clears its records. */
    public static MqttBroker start() throws Exception {
        synchronized (System.getProperties()) {
            Object[] shared = (Object[]) System.getProperties().get(SHARED);
            if (shared == null) {
                shared = listen();
                System.getProperties().put(SHARED, shared);
            }
            MqttBroker broker = new MqttBroker(shared);
            broker.published.clear();
            broker.subscribed.clear();
            return broker;
        }
    }

    private static Object[] listen() throws Exception {
        Server server = new Server();
        List<String[]> published = Collections.synchronizedList(new ArrayList<>());
        List<String> subscribed = Collections.synchronizedList(new ArrayList<>());
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(PORT));
        props.setProperty("ssl_port", String.valueOf(SSL_PORT));
        props.setProperty("jks_path", new File("target/backend/server.p12").getAbsolutePath());
        props.setProperty("key_store_type", "pkcs12");
        props.setProperty("key_store_password", "backend");
        props.setProperty("key_manager_password", "backend");
        props.setProperty("websocket_port", "disabled");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("allow_anonymous", "false");
        props.setProperty("telemetry_enabled", "false");
        props.setProperty("immediate_buffer_flush", "true");
        IAuthenticator authenticator = (clientId, username, password) ->
                password != null && PASSWORD.equals(new String(password, StandardCharsets.UTF_8));
        server.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "backend-recorder";
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                published.add(new String[] {msg.getClientID(), msg.getTopicName(),
                        msg.getPayload().toString(StandardCharsets.UTF_8)});
                super.onPublish(msg);
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscribed.add(msg.getClientID() + " " + msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }), null, authenticator, null);
        BiConsumer<String, String> publisher = (topic, text) -> server.internalPublish(new MqttPublishMessage(
                new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_LEAST_ONCE, false, 0),
                new MqttPublishVariableHeader(topic, 0),
                Unpooled.copiedBuffer(text, StandardCharsets.UTF_8)), "backend");
        Supplier<List<String>> clients = () -> {
            List<String> ids = new ArrayList<>();
            server.listConnectedClients().forEach(c -> ids.add(c.getClientID()));
            return ids;
        };
        return new Object[] {published, subscribed, publisher, clients};
    }

    /** Publishes text to a topic as the dispatch system does, at QoS 1. */
    public void publish(String topic, String text) {
        publisher.accept(topic, text);
    }

    /** What clients published so far, oldest first. */
    public List<Published> published() {
        List<Published> all = new ArrayList<>();
        synchronized (published) {
            for (String[] p : published) {
                all.add(new Published(p[0], p[1], p[2]));
            }
        }
        return all;
    }

    /** "clientId topicFilter" of each subscription made so far, oldest first. */
    public List<String> subscribed() {
        synchronized (subscribed) {
            return new ArrayList<>(subscribed);
        }
    }

    /** The ids of the clients connected now. */
    public List<String> connectedClients() {
        return clients.get();
    }
}
