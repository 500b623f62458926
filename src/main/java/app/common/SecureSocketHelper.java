package app.common;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens the dispatch socket for SocketClient, plain or TLS by the encryption mode of the login
 * config, with the same mode values as the chat connection's MqttInfoItem: 0 (or empty) plain,
 * 1 TLS only, 2 TLS first, falling back to plain once a TLS error has been seen
 * (SocketClient.sslError).
 */
public abstract class SecureSocketHelper {
    private static final String TAG = "socket";
    private static final String MODE_ENCRYPTION = "1";
    private static final String MODE_ENCRYPTION_FIRST = "2";
    private static final int CONNECT_TIMEOUT_MS = 10000;

    /**
     * Returns a connected socket; a failed connect or TLS handshake throws IOException. The TLS
     * server's certificate is checked against the system's trusted CAs and sslHost.
     */
    public static Socket connectSocket(Context context, String host, int port, String sslHost, int sslPort, String mode) throws IOException {
        boolean useTls = MODE_ENCRYPTION.equals(mode)
                || (MODE_ENCRYPTION_FIRST.equals(mode) && !SocketClient.sslError);
        if (!useTls) {
            Log.d(TAG, "plain connect " + host + ":" + port);
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return socket;
        }

        Log.d(TAG, "tls connect " + sslHost + ":" + sslPort);
        Socket plain = new Socket();
        plain.connect(new InetSocketAddress(sslHost, sslPort), CONNECT_TIMEOUT_MS);
        SSLSocket socket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                .createSocket(plain, sslHost, sslPort, true);
        try {
            socket.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(sslHost, socket.getSession())) {
                throw new SSLPeerUnverifiedException("Certificate does not match " + sslHost);
            }
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
