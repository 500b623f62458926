// Stand-in for the dispatch server's socket (the dispatch system commands drivers and is not rebuilt
// here): a plain TCP server on 127.0.0.1 that speaks app/common/SocketClient's framing (12-byte header,
// payload length big-endian in bytes 10-11, then the JSON), answers the app's GPS keep-alives, answers
// the state request ("STS") the app makes on connecting with the driver's state, records every packet
// the app sends and can send the app a command, such as a dispatch offer or a cancel notice. The
// driver's state starts as the data file stubs/backend/data/dispatch-socket/STS and takes in each state
// the stand-in sends.
package backend;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchSocket {

    /** The port the login answer of stubs/backend/data names for the dispatch socket. */
    public static final int PORT = 9180;

    /**
     * Robolectric loads this class once per sandbox, so the server socket, the app's connection and
     * the packets it sent (as JSON text) live in JDK objects kept under this system property.
     */
    private static final String SHARED = "backend.dispatch-socket";

    private final ServerSocket server;
    private final List<String> received;
    private final Socket[] client;
    /** The driver's state packet, as JSON text. */
    private final String[] state;

    private DispatchSocket(Object[] shared) {
        this.server = (ServerSocket) shared[0];
        this.received = castList(shared[1]);
        this.client = (Socket[]) shared[2];
        this.state = (String[]) shared[3];
    }

    @SuppressWarnings("unchecked")
    private static List<String> castList(Object list) {
        return (List<String>) list;
    }

    /** Starts the stand-in once per JVM and clears what it recorded. */
    public static DispatchSocket start() throws IOException {
        synchronized (System.getProperties()) {
            Object[] shared = (Object[]) System.getProperties().get(SHARED);
            if (shared == null) {
                shared = new Object[] {new ServerSocket(PORT, 5, InetAddress.getByName("127.0.0.1")),
                        new ArrayList<String>(), new Socket[1], new String[1]};
                DispatchSocket first = new DispatchSocket(shared);
                Thread acceptor = new Thread(first::accept, "dispatch-socket-accept");
                acceptor.setDaemon(true);
                acceptor.start();
                System.getProperties().put(SHARED, shared);
            }
            DispatchSocket socket = new DispatchSocket(shared);
            synchronized (socket.received) {
                socket.received.clear();
            }
            synchronized (socket.state) {
                socket.state[0] = new String(Files.readAllBytes(Paths.get("stubs/backend/data/dispatch-socket/STS")),
                        StandardCharsets.UTF_8);
            }
            return socket;
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                client[0] = socket;
                Thread reader = new Thread(() -> read(socket), "dispatch-socket-read");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket socket) {
        boolean stateSent = false;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] header = new byte[12];
                in.readFully(header);
                byte[] payload = new byte[((header[10] & 0xFF) << 8) | (header[11] & 0xFF)];
                in.readFully(payload);
                String text = new String(payload, StandardCharsets.UTF_8);
                JSONObject packet = new JSONObject(text);
                JSONObject info = packet.optJSONObject("info");
                if (info != null && "gps".equals(info.optString("path"))) {
                    send(socket, new JSONObject().put("info", new JSONObject().put("path", "gps"))
                            .put("data", new JSONObject().put("cmd", "GPS")));
                }
                JSONObject data = packet.optJSONObject("data");
                if (!stateSent && info != null && "ggs".equals(info.optString("path")) && data != null
                        && "STS".equals(data.optString("cmd")) && data.optString("argStr").isEmpty()) {
                    stateSent = true;
                    synchronized (state) {
                        send(socket, new JSONObject(state[0]));
                    }
                }
                // Recorded once answered, so that a test that saw the request sends after the answer.
                synchronized (received) {
                    received.add(text);
                    received.notifyAll();
                }
            }
        } catch (IOException | JSONException e) {
            if (client[0] == socket) {
                client[0] = null;
            }
        }
    }

    /** True while the app holds a connection. */
    public boolean isConnected() {
        return client[0] != null;
    }

    /** Sends the app one packet; it must carry "info" and "data.cmd" as SocketClient expects. */
    public void send(JSONObject packet) throws IOException {
        Socket socket = client[0];
        if (socket == null) {
            throw new IOException("the app is not connected");
        }
        JSONObject data = packet.optJSONObject("data");
        if (data != null && "STS".equals(data.optString("cmd"))) {
            keepState(data);
        }
        send(socket, packet);
    }

    /** The fields of a state sent to the app replace those of the driver's state. */
    private void keepState(JSONObject data) {
        synchronized (state) {
            try {
                JSONObject kept = new JSONObject(state[0]);
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    kept.getJSONObject("data").put(key, data.get(key));
                }
                state[0] = kept.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void send(Socket socket, JSONObject packet) throws IOException {
        byte[] payload = packet.toString().getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[12 + payload.length];
        for (int i = 0; i < 5; i++) {
            frame[2 * i + 1] = (byte) i;
        }
        frame[10] = (byte) (payload.length >> 8);
        frame[11] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 12, payload.length);
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }

    /** The packets the app sent so far, oldest first. */
    public List<JSONObject> received() {
        List<JSONObject> all = new ArrayList<>();
        synchronized (received) {
            for (String text : received) {
                try {
                    all.add(new JSONObject(text));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return all;
    }

    /**
     * Waits up to timeoutMillis for a packet whose data.cmd starts with the given text and returns it,
     * or null.
     */
    public JSONObject await(String cmdPrefix, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (JSONObject packet : received()) {
                    JSONObject data = packet.optJSONObject("data");
                    if (data != null && data.optString("cmd").startsWith(cmdPrefix)) {
                        return packet;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }
}
