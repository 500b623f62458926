// Stand-in for the dispatch server's socket (the dispatch system commands drivers and is not rebuilt
// here): a plain TCP server on 127.0.0.1 that speaks app/common/SocketClient's framing (12-byte header,
// payload length big-endian in bytes 10-11, then the JSON), answers the app's GPS keep-alives, records
// every packet the app sends and can send the app a command, such as a dispatch offer or a cancel notice.
package backend;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchSocket {

    /** The port the login answer of stubs/backend/data names for the dispatch socket. */
    public static final int PORT = 9180;

    private static DispatchSocket running;

    private final ServerSocket server;
    private final List<JSONObject> received = new ArrayList<>();
    private volatile Socket client;

    private DispatchSocket(ServerSocket server) {
        this.server = server;
    }

    /** Starts the stand-in once per JVM and clears what it recorded. */
    public static synchronized DispatchSocket start() throws IOException {
        if (running == null) {
            running = new DispatchSocket(new ServerSocket(PORT, 5, InetAddress.getByName("127.0.0.1")));
            Thread acceptor = new Thread(running::accept, "dispatch-socket-accept");
            acceptor.setDaemon(true);
            acceptor.start();
        }
        synchronized (running.received) {
            running.received.clear();
        }
        return running;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                client = socket;
                Thread reader = new Thread(() -> read(socket), "dispatch-socket-read");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] header = new byte[12];
                in.readFully(header);
                byte[] payload = new byte[((header[10] & 0xFF) << 8) | (header[11] & 0xFF)];
                in.readFully(payload);
                JSONObject packet = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                synchronized (received) {
                    received.add(packet);
                    received.notifyAll();
                }
                JSONObject info = packet.optJSONObject("info");
                if (info != null && "gps".equals(info.optString("path"))) {
                    send(socket, new JSONObject().put("info", new JSONObject().put("path", "gps"))
                            .put("data", new JSONObject().put("cmd", "GPS")));
                }
            }
        } catch (IOException | JSONException e) {
            if (client == socket) {
                client = null;
            }
        }
    }

    /** True while the app holds a connection. */
    public boolean isConnected() {
        return client != null;
    }

    /** Sends the app one packet; it must carry "info" and "data.cmd" as SocketClient expects. */
    public void send(JSONObject packet) throws IOException {
        Socket socket = client;
        if (socket == null) {
            throw new IOException("the app is not connected");
        }
        send(socket, packet);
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
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /**
     * Waits up to timeoutMillis for a packet whose data.cmd starts with the given text and returns it,
     * or null.
     */
    public JSONObject await(String cmdPrefix, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (JSONObject packet : received) {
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
