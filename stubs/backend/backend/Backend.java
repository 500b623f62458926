// Stand-in for the app's backend servers (not rebuilt here): every *.example host of the code, and the
// directions service the job offers ask for their route (maps.googleapis.com), reach this one process
// on 127.0.0.1 through the JVM hosts file (stubs/backend/hosts). It answers each
// endpoint with the data file stubs/backend/data/<host><path> (<host><path>/index where longer paths
// go on from it) and records what it receives.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** One request as the stand-in received it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    /**
     * Robolectric loads this class once per sandbox, so the servers and what they record live in JDK
     * objects kept under this system property: every copy of the class sees the same ones.
     */
    private static final String SHARED = "backend.stand-in";

    private final File data = new File("stubs/backend/data");
    private final List<HttpServer> servers = new ArrayList<>();
    private final List<String[]> received;
    private final Map<String, String> answers;
    /** The requests being answered. */
    private final AtomicInteger answering;

    private Backend(List<String[]> received, Map<String, String> answers, AtomicInteger answering) {
        this.received = received;
        this.answers = answers;
        this.answering = answering;
    }

    /** Starts the stand-in once per JVM (HTTPS on 443, plain HTTP on 8002 and 8088) and clears its records. */
    @SuppressWarnings("unchecked")
    public static Backend start() throws Exception {
        synchronized (System.getProperties()) {
            Object[] shared = (Object[]) System.getProperties().get(SHARED);
            if (shared == null) {
                shared = new Object[] {Collections.synchronizedList(new ArrayList<String[]>()),
                        Collections.synchronizedMap(new HashMap<String, String>()), new AtomicInteger()};
                new Backend((List<String[]>) shared[0], (Map<String, String>) shared[1], (AtomicInteger) shared[2]).listen();
                System.getProperties().put(SHARED, shared);
            }
            Backend backend = new Backend((List<String[]>) shared[0], (Map<String, String>) shared[1], (AtomicInteger) shared[2]);
            backend.received.clear();
            backend.answers.clear();
            return backend;
        }
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // HTTPS on 443 hands each request on to this plain server (see relay).
        HttpServer https = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        servers.add(https);
        servers.add(HttpServer.create(new InetSocketAddress(loopback, 8002), 0));
        servers.add(HttpServer.create(new InetSocketAddress(loopback, 8088), 0));
        for (HttpServer server : servers) {
            server.createContext("/", this::answer);
            server.start();
        }
        ServerSocket tls = sslContext().getServerSocketFactory().createServerSocket(443, 50, loopback);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = tls.accept();
                    Thread one = new Thread(() -> relay(client, https.getAddress().getPort()));
                    one.setDaemon(true);
                    one.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "backend-https");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Takes one request of an HTTPS connection and hands it on to the plain server, which answers it
     * and closes. The JDK's server refuses a request line with characters a URI may not hold, which
     * the app's servers take (the app sends some JSON queries unencoded, "?json={...}"): those are
     * percent-encoded on the way.
     */
    private static void relay(Socket client, int port) {
        try (Socket in = client; Socket out = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
            InputStream from = new BufferedInputStream(in.getInputStream());
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = from.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            String[] lines = head.toString().split("\r\n");
            int start = lines[0].indexOf(' ');
            int end = lines[0].lastIndexOf(' ');
            StringBuilder target = new StringBuilder();
            for (char c : lines[0].substring(start + 1, end).toCharArray()) {
                if (c < 0x80 && (Character.isLetterOrDigit(c) || "-_.!~*'();/?:@&=+$,[]%".indexOf(c) >= 0)) {
                    target.append(c);
                } else {
                    target.append(String.format("%%%02X", (int) c));
                }
            }
            StringBuilder sent = new StringBuilder(lines[0].substring(0, start + 1) + target + lines[0].substring(end) + "\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].toLowerCase().startsWith("connection:")) {
                    sent.append(lines[i]).append("\r\n");
                }
            }
            sent.append("Connection: close\r\n\r\n");
            out.getOutputStream().write(sent.toString().getBytes(StandardCharsets.ISO_8859_1));
            Thread body = new Thread(() -> {
                try {
                    from.transferTo(out.getOutputStream());
                } catch (IOException ignored) {
                    // The answer came and both ends are closed.
                }
            });
            body.setDaemon(true);
            body.start();
            out.getInputStream().transferTo(in.getOutputStream());
        } catch (IOException ignored) {
            // The app closed the connection.
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/backend/server.p12")) {
            keys.load(in, "backend".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "backend".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** Answers host+path with this text instead of its data file, until the next start(). */
    public void answer(String host, String path, String text) {
        answers.put(host.toLowerCase() + path, text);
    }

    /** What the app sent so far, oldest first. */
    public List<Request> requests() {
        List<Request> all = new ArrayList<>();
        synchronized (received) {
            for (String[] r : received) {
                all.add(new Request(r[0], r[1], r[2], r[3], r[4]));
            }
        }
        return all;
    }

    /** The last request to this host and path, or null. */
    public Request last(String host, String path) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            Request request = all.get(i);
            if (request.host.equals(host.toLowerCase()) && request.path.equals(path)) {
                return request;
            }
        }
        return null;
    }

    /** True while the stand-in is answering a request. */
    public static boolean answering() {
        Object[] shared = (Object[]) System.getProperties().get(SHARED);
        return shared != null && ((AtomicInteger) shared[2]).get() > 0;
    }

    private void answer(HttpExchange exchange) throws IOException {
        answering.incrementAndGet();
        try {
            reply(exchange);
        } finally {
            answering.decrementAndGet();
        }
    }

    private void reply(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        received.add(new String[] {exchange.getRequestMethod(), host, path, exchange.getRequestURI().getRawQuery(),
                body.toString(StandardCharsets.UTF_8)});

        byte[] reply;
        int status = 200;
        String text = answers.get(host + path);
        File file = new File(data, host + path);
        if (file.isDirectory()) {
            // A path that also leads to longer paths keeps its own answer in its folder as "index".
            file = new File(file, "index");
        }
        if (text != null) {
            reply = text.getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile()) {
            reply = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
            reply = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
