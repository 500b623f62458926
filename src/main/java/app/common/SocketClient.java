/*
 * Keeps one framed TCP connection to a host, opened through SecureSocketHelper, with three worker
 * threads per connection. A sender drains the pendingMessages queue, a receiver reads
 * length-prefixed JSON packets and hands them to dataListener, and a watchdog forces a reconnect
 * once two GPS requests go unanswered. Failure paths call scheduleReconnect, which starts one
 * reconnect thread; that thread closes the socket, waits with a doubling delay capped at 30
 * seconds and reconnects while autoReconnect is set. Workers capture the static socket when they
 * start and stop once it is replaced. open() starts this cycle and disconnect() ends it.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppState;
import crashlog.Logger;

public class SocketClient {

    /**
     * Seconds to wait before the next reconnect, reset to 1 on connect. reconnect() skips the wait
     * at 1, then doubles the value and caps it at 30, so successive waits run 0, 2, 4, 8, 16, 30,
     * 30.
     */
    private static int reconnectDelay = 1;
    /**
     * GPS requests queued since the last GPS reply or connect; the watchdog reconnects when it
     * reaches 2.
     */
    static int gpsCount = 0;
    /**
     * Set when a worker ends on an SSLException; nothing here clears it.
     */
    public static boolean sslError = false;
    private String host;
    private int port;
    private Context context;
    /**
     * Static, so every instance shares it; workers compare the socket they captured against it to
     * tell whether they are stale.
     */
    private static Socket socket;
    /**
     * FIFO of JSONObject packets; the sender writes the head and removes it only after a
     * successful write.
     */
    private ArrayList pendingMessages = new ArrayList();
    private SocketListener connectListener;
    private SocketListener closeListener;
    private SocketListener dataListener;
    private Thread sendThread;
    private Thread recvThread;
    private Thread gpsCheckThread;
    /**
     * sending, receiving and checkingGps are each cleared by their worker in its finally block;
     * closeSocket waits on all three.
     */
    private boolean sending;
    private boolean receiving;
    private boolean checkingGps;
    /**
     * Cleared by closeSocket so the watchdog ends without scheduling its own reconnect.
     */
    private boolean gpsCheckRunning;
    private Thread reconnectThread;
    /**
     * Static guard so only one reconnect runs at a time; cleared when connect finishes or fails,
     * and by disconnect.
     */
    private static boolean reconnecting;
    /**
     * Set by open and cleared by disconnect; reconnect calls connect only while it is true.
     */
    private boolean autoReconnect = false;

    public interface SocketListener {

        void onResult(Object... obj);
    }

    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (!reconnecting) {
                reconnecting = true;
                reconnect();
            } else {
                Log.d("socket", "isReconnecting is true execute failed");
            }
        }
    };

    Runnable sendTask = new Runnable() {

        @Override
        public void run() {
            Socket workerSocket = socket;
            sending = true;
            try {
                // Loops until the socket it started with is replaced; a lost network throws to
                // leave the loop so the finally block can act.
                while (workerSocket.isConnected() && isCurrentSocket(workerSocket)) {
                    if (!isNetworkAvailable()) {
                        throw new Exception("NetWork is not available");
                    }
                    if (pendingMessages.size() != 0) {
                        sendPending(workerSocket);
                    } else {
                        // Polls an empty queue every 50 ms instead of blocking on it.
                        Thread.sleep(50);
                    }
                }
            } catch (SSLException e) {
                e.printStackTrace();
                sslError = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sending = false;
                // The reconnect here depends on AppState.soundEnabled; when it is false the worker
                // just ends. The receiver does the same.
                if (AppState.soundEnabled)
                    scheduleReconnect(workerSocket);
            }
        }
    };

    Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            byte[] data;
            Socket workerSocket = socket;
            receiving = true;
            try {
                InputStream ins = workerSocket.getInputStream();
                int recvDataLen = 0;
                // Alternates between a 12-byte header and its payload; readFully blocks until each
                // part is complete, keeping the two in step.
                boolean keepReceivingHeader = true;
                while (workerSocket.isConnected() && isCurrentSocket(workerSocket)) {
                    if (keepReceivingHeader) {
                        byte[] buffer = readFully(ins, 12);
                        // & 0xFF reads the bytes as unsigned; bytes 0x01 and 0x2C give 1 * 256 +
                        // 44 = 300 payload bytes.
                        int b11 = buffer[11] & 0xFF;
                        int b10 = buffer[10] & 0xFF;
                        recvDataLen = b10 * 0x100 + b11;
                        keepReceivingHeader = false;
                    } else {
                        data = readFully(ins, recvDataLen);
                        // Dispatch runs on this thread, so a slow dataListener delays reading the
                        // next packet.
                        dispatchPacket(data, dataListener);
                        keepReceivingHeader = true;
                    }
                }
            } catch (SSLException e) {
                e.printStackTrace();
                sslError = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                receiving = false;
                if (AppState.soundEnabled)
                    scheduleReconnect(workerSocket);
            }
        }
    };

    Runnable gpsCheckTask = new Runnable() {
        @Override
        public void run() {
            Socket workerSocket = socket;
            checkingGps = true;
            gpsCheckRunning = true;
            try {
                // Checks every 10 seconds and leaves the loop when two GPS requests are
                // unanswered, when closeSocket clears gpsCheckRunning, or when the socket is
                // replaced.
                while (gpsCount < 2 && gpsCheckRunning && isCurrentSocket(workerSocket)) {
                    checkingGps = true;
                    Log.d("socket", "gpsCount = " + gpsCount);
                    Thread.sleep(10000);
                }
                // A stop requested by closeSocket skips this, an interrupt during the sleep jumps
                // straight to finally, and for a replaced socket the identity check in
                // scheduleReconnect refuses it.
                if (gpsCheckRunning) {
                    scheduleReconnect(workerSocket);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                checkingGps = false;
            }
        }
    };

    /**
     * Frames one packet into a 64 KiB buffer: 12 header bytes, then the payload in the default
     * charset. Payloads over 65524 bytes do not fit and make arraycopy throw. Any failure is
     * rethrown, which ends the sender loop.
     */
    private boolean sendPacket(JSONObject jso, Socket workerSocket) throws Exception {
        try {
            OutputStream outs = workerSocket.getOutputStream();

            byte[] result = new byte[65536];

            byte[] data = jso.toString().getBytes();
            int len = data.length;
            writeHeader(result, data.length);

            System.arraycopy(data, 0, result, 12, len);
            Log.d("socket", socket.toString() + "  send: " + jso);
            outs.write(result, 0, len + 12);
            outs.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    // 12-byte header: fixed bytes 0-9, payload length (big-endian) in bytes 10-11
    private void writeHeader(byte[] header, int cmdLen) {
        // Each shifted 0x00 is 0, so the fixed bytes read 0,0,0,1,0,2,0,3,0,4; only the low 16
        // bits of cmdLen are kept, e.g. 300 gives 0x01 and 0x2C.
        header[0] = (byte) ((0x00 & 0xFF) >> 24);
        header[1] = (byte) ((0x00 & 0xFF) >> 16);
        header[2] = (byte) ((0x00 & 0xFF) >> 8);
        header[3] = (byte) (1 & 0xFF);
        header[4] = (byte) ((0x00 & 0xFF) >> 8);
        header[5] = (byte) (2 & 0xFF);
        header[6] = (byte) ((0x00 & 0xFF) >> 8);
        header[7] = (byte) (3 & 0xFF);
        header[8] = (byte) ((0x00 & 0xFF) >> 8);
        header[9] = (byte) (4 & 0xFF);
        header[10] = (byte) ((cmdLen & 0xFF00) >> 8);
        header[11] = (byte) (cmdLen & 0x00FF);
    }

    /**
     * Blocks the calling thread while SecureSocketHelper connects; an empty host returns without
     * connecting or scheduling a retry.
     */
    private void connect() {
        try {
            if (host == null || host.equals("")) return;
            Log.d("socket", "start socket");
            socket = SecureSocketHelper.connectSocket(context, host, port, AppState.gpsStatus, Integer.parseInt(AppState.hostName), AppState.fareType);
            if (socket == null) {
                // A null socket counts as a connect failure, so it takes the retry path below.
                throw new IOException();
            }
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            // With a 60-second read timeout, a minute without incoming data makes the receiver's
            // read throw, which ends that worker.
            socket.setSoTimeout(60000);

            if (socket.isConnected()) {
                reconnectDelay = 1;
                gpsCount = 0;
                // Packets queued for the previous connection are dropped.
                pendingMessages.clear();
                // Threads start only when their field is null; closeSocket nulls them, so each new
                // connection gets new workers.
                if (sendThread == null) {
                    sendThread = new Thread(sendTask);
                    sendThread.setName("send-Thread" + socket.hashCode());
                    sendThread.start();
                }
                if (recvThread == null) {
                    recvThread = new Thread(receiveTask);
                    recvThread.setName("recv-Thread" + socket.hashCode());
                    recvThread.start();
                }
                if (gpsCheckThread == null) {
                    gpsCheckThread = new Thread(gpsCheckTask);
                    gpsCheckThread.setName("check-gps-Thread" + socket.hashCode());
                    gpsCheckThread.start();
                }

                reconnecting = false;
                Log.d("socket", "socket is connected");
                if (connectListener != null)
                    connectListener.onResult(new JSONObject());
                // Releases the reconnect thread so later failures can schedule a new one.
                if (reconnectThread != null) {
                    reconnectThread.interrupt();
                    reconnectThread = null;
                }
            }
        } catch (IOException e) {
            // Clearing the guard and the reconnect thread lets scheduleReconnect start a fresh
            // attempt; passing the current socket makes its identity check pass.
            reconnecting = false;
            if (reconnectThread != null)
                reconnectThread.interrupt();
            reconnectThread = null;
            e.printStackTrace();
            scheduleReconnect(socket);
        }
    }

    /**
     * Synchronized with scheduleReconnect, so no reconnect thread can be created while the workers
     * are being stopped.
     */
    private synchronized void closeSocket() {
        Log.d("socket", "close socket");
        // If no worker is active there is nothing to stop, so the finished threads are forgotten,
        // the socket is closed and the close listener is notified.
        if (!receiving && !sending && !checkingGps) {
            recvThread = null;
            sendThread = null;
            gpsCheckThread = null;
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (closeListener != null) {
                closeListener.onResult(new JSONObject());
            }
            return;
        }
        // Otherwise the workers get 100 ms to finish on their own before they are stopped.
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recvThread != null) {
            try {
                // Shutting down input makes the receiver's blocked read return -1, which readFully
                // turns into an IOException; an interrupt alone does not unblock a socket read.
                socket.shutdownInput();
                boolean b = socket.isInputShutdown();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Logger.logError(e);
            }
            recvThread.interrupt();
        }
        if (sendThread != null)
            sendThread.interrupt();
        if (gpsCheckThread != null) {
            // Cleared before the interrupt so the watchdog does not reconnect on its way out.
            gpsCheckRunning = false;
            gpsCheckThread.interrupt();
        }
        // Returns only after every worker has cleared its flag in its finally block.
        while (receiving || sending || checkingGps) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        recvThread = null;
        sendThread = null;
        gpsCheckThread = null;
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (closeListener != null) {
            closeListener.onResult(new JSONObject());
        }
    }

    /**
     * disconnect uses this on the main thread, because closeSocket sleeps and waits for the
     * workers.
     */
    private void closeInBackground(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        }).start();
    }

    /**
     * Starts at most one reconnect thread and only for the current socket, so stale workers of a
     * replaced socket and the second of two failing workers start none.
     */
    private synchronized void scheduleReconnect(Socket workerSocket) {
        if (reconnectThread == null && (socket == workerSocket)) {
            reconnectThread = new Thread(reconnectTask);
            reconnectThread.setName("reconnect-Thread" + (socket == null ? "0000" : socket.hashCode()));
            reconnectThread.start();
        }
    }

    /**
     * The head is read before the lock is taken and removed only after its write succeeds; on
     * failure it stays queued until connect clears the queue.
     */
    private void sendPending(Socket workerSocket) throws Exception {
        JSONObject pendingPacket = (JSONObject) pendingMessages.get(0);
        try {
            synchronized (pendingMessages) {
                this.sendPacket(pendingPacket, workerSocket);
                removePendingHead();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as unavailable.
        if (activeNetworkInfo == null) {
            return false;
        } else {
            return activeNetworkInfo.isConnected();
        }
    }

    private boolean isCurrentSocket(Socket s) {
        return socket == s;
    }

    /**
     * Runs on the reconnect thread: closes everything, waits per reconnectDelay, doubles it, and
     * reconnects only if disconnect has not cleared autoReconnect.
     */
    private void reconnect() {
        Log.d("socket", "reconnecting");
        closeSocket();
        if (reconnectDelay > 30)
            reconnectDelay = 30;
        Log.d("socket", "reconnect after " + reconnectDelay + " sec.");
        if (reconnectDelay != 1) {
            try {
                Thread.sleep(reconnectDelay * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        reconnectDelay = reconnectDelay * 2;
        if (autoReconnect) {
            connect();
        }
    }

    private void removePendingHead() {
        // Does nothing on an empty queue.
        if (pendingMessages.size() == 0)
            return;
        pendingMessages.remove(0);
    }

    /**
     * Counts the request before queueing it; two without a GPS reply make the watchdog reconnect.
     */
    public void queueGpsRequest(JSONObject data) {
        gpsCount++;
        enqueue(data);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConnectListener(SocketListener l) {
        this.connectListener = l;
    }

    public void setCloseListener(SocketListener l) {
        this.closeListener = l;
    }

    public void setDataListener(SocketListener l) {
        this.dataListener = l;
    }

    public void enqueue(JSONObject packet) {
        // Locks the list so adding does not interleave with the sender's send-and-remove.
        synchronized (pendingMessages) {
            pendingMessages.add(packet);
        }
    }

    /**
     * Only objects with an info key are handled; GPS replies reset gpsCount and are not forwarded.
     * Any command containing PWRCUT is rewritten to exactly PWRCUT, e.g. a cmd of 'XPWRCUT1'
     * becomes 'PWRCUT'. A missing info.path, data or data.cmd throws JSONException, which is
     * logged, and the packet is dropped.
     */
    void dispatchPacket(byte[] data, SocketListener listener) {
        String msg = "";
        try {
            msg = new String(data, 0, data.length, Charset.forName("UTF-8"));
            JSONObject object = new JSONObject(msg);
            Log.d("socket", socket.toString() + "  recv: " + object);
            if (object.has("info")) {
                if (object.getJSONObject("info").getString("path").equals("gps")) {
                    gpsCount = 0;
                    return;
                }
                if (object.getJSONObject("data").getString("cmd").contains("PWRCUT")) {
                    object.getJSONObject("data").put("cmd", "PWRCUT");
                    Logger.log("Recv PWRCUT from socket.");
                }
                if (listener != null) {
                    listener.onResult(object);
                }
            }
        } catch (JSONException e) {
            Log.e("socket", "封包無法轉換成JSON");
            Log.e("socket", msg);
            e.printStackTrace();
        }
    }

    /**
     * Clears autoReconnect first so a reconnect already in progress stops before it connects
     * again. closeSocket blocks, so it runs directly off the main thread and on a new thread when
     * called from the main thread.
     */
    public void disconnect() {
        autoReconnect = false;
        reconnecting = false;
        if (reconnectThread != null)
            reconnectThread.interrupt();
        if(Looper.getMainLooper() != Looper.myLooper()) {
            closeSocket();
        }else {
            closeInBackground();
        }
    }

    /**
     * Swaps in a new queue, so packets queued before are not sent; an empty port becomes 0, a
     * non-numeric one throws NumberFormatException, and connect runs on the calling thread.
     */
    public void open(String ip, String port) {
        autoReconnect = true;
        pendingMessages = new ArrayList();
        this.host = ip;
        if (port == null || port.equals(""))
            this.port = 0;
        else
            this.port = Integer.valueOf(port);
        this.connect();
    }

    /**
     * Loops because read can return fewer bytes than asked; end of stream throws IOException,
     * which ends the calling worker. A length of 0 returns an empty array.
     */
    byte[] readFully(InputStream ins, int length) throws IOException {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < length) {
            int readLen = ins.read(buffer, offset, length - offset);
            if (readLen == -1) {
                Log.d("socket", "Socket will connect because input shutdown");
                throw new IOException();
            }
            offset += readLen;
        }
        return buffer;
    }

}
