package com.zalsalix.onedrv.onedrive.chatting.utils;

import android.content.Context;
import android.os.AsyncTask;
import java.util.Objects;
import android.util.Log;

import app.tasks.FriendListTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.chatting.api.SftpConnection;
import com.zalsalix.onedrv.onedrive.chatting.item.MqttInfoItem;

import info.mqtt.android.service.MqttAndroidClient;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import app.common.JsonMessageBuilder;
import app.common.PrefStore;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.chat.ChatMessage;
import app.msgstore.DispatchDao;
import model.PostChatItem;
import posts.PostMessage;
import org.greenrobot.eventbus.EventBus;
import events.EventMessage;

public class MqttManager {
    static final String TAG = "g";
    private static MqttManager instance = null;

    private static boolean connected = false;
    private static boolean running = false;

    Context context;
    private MqttInfoItem mqttInfo;

    private ArrayList<MessageListener> listeners = new ArrayList<>(2);
    private MqttConnectOptions connectOptions;
    MqttAndroidClient client = null;

    private void fetchList() {
        FriendListTask mFriendListTask
                = new FriendListTask(new ResultTask.ResultListener() {
            @Override
            public void onFail(String msg) {

            }

            @Override
            public void onResult(Object obj) {
                handleList((ArrayList) obj);
            }

            void handleList(ArrayList list) {
                AppState.selectedItems = list;
                Iterator iterator = list.iterator();
                // Each friend's chat topic is subscribed, so its messages arrive.
                while (iterator.hasNext()) {
                    Object friend = Objects.requireNonNull(iterator.next());
                    getInstance().subscribe((String) ((java.util.Map) friend).get("topic"));
                }
            }

        });
        mFriendListTask.start();
    }

    final void subscribeCmd() {
        String topic = "cmd/" + "mid." + AppState.ipAddress;
        subscribe(topic);
    }

    private void initSsl() {
        Log.d(TAG, "getCertificate");
        new AsyncTask<Void, Void, SSLSocketFactory>() {
            protected SSLSocketFactory downloadSocketFactory(Void... params) {
                try {
                    String fileName = SftpConnection.downloadFile(context,
                            mqttInfo.getSslCaHost(),
                            mqttInfo.getSslCaPort(),
                            mqttInfo.getSslCaUserName(),
                            mqttInfo.getSslCaPassword(),
                            mqttInfo.getSslCaFile());

                    Log.d(TAG, "fileName="+fileName);
                    FileInputStream fis = new FileInputStream(new File(context.getFilesDir(), fileName));
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    Certificate ca;
                    ca = cf.generateCertificate(fis);

                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);

                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(keyStore);

                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, tmf.getTrustManagers(), new SecureRandom());
                    return context.getSocketFactory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void applySocketFactory(SSLSocketFactory sslSocketFactory) {
                connectOptions.setSocketFactory(sslSocketFactory);
                connectAsync();
            }

            protected SSLSocketFactory doInBackground(Void[] objects) {
                return downloadSocketFactory(objects);
            }

            protected void onPostExecute(SSLSocketFactory socketFactory) {
                applySocketFactory(socketFactory);
            }
        }.execute();
    }

    public interface MessageListener {
        void onPostMessage(String topic, ChatMessage msg);
    }

    public static MqttManager getInstance()
    {
        if(instance == null || !isRunning())
            instance = new MqttManager();
        return instance;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean isRunning() {
        return running;
    }

    private void connectToServer() {
        Log.d(TAG, "connectToServer");
        client.connect(connectOptions, null, new ConnectCallback(this));

    }

    public static void destroyInstance() {
        if(instance != null)
            instance.disconnect();
        instance = null;
    }

    MqttManager() {
        startProcess();
    }

    private void startProcess() {
        Log.d(TAG, "startProcess");
        context = MainApplication.getAppContext();
        ChatManager chatManager = ChatManager.getInstance();
        mqttInfo = chatManager.getMqttInfoItem();
        if (!mqttInfo.getStatus().equals("OK"))
            return;
        if (mqttInfo != null) {
            running = true;
            connectOptions = new MqttConnectOptions();

            int mode = mqttInfo.get_mode();
            String serverUri = String.format(Locale.TAIWAN, (mode == 0 ? "tcp://%s:%d" : "ssl://%s:%d"),
                    mqttInfo.get_host(), mqttInfo.get_port());

            String serverSslUri = String.format(Locale.TAIWAN, "ssl://%s:%d",
                    mqttInfo.get_ssl_host(), mqttInfo.get_ssl_port());

            if (mode != 0)
                serverUri = serverSslUri;

            Log.d(TAG, "serverUri=" + serverUri);
            client = new MqttAndroidClient(context, serverUri, mqttInfo.get_client_id());

            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverUri) {
                    if(!reconnect)
                    {
                        subscribeSites(context);
                        fetchList();
                    }
                    Log.d(TAG, ((reconnect) ? "Reconnected to : " : "Connected to: ") + serverUri);
                    EventBus.getDefault().post(new EventMessage(
                                            JsonMessageBuilder.buildRequest("system", "MQTT_CONNECTION","1")));
                    connected=true;
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.d(TAG, "The Connection was lost.");
                    EventBus.getDefault().post(new EventMessage(
                            JsonMessageBuilder.buildRequest("system", "MQTT_CONNECTION","0")));
                    connected=false;
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    Log.d(TAG, "mqtt_msg_arrived, topic="+topic+", msg="+new String(message.getPayload()));
                    if(topic!=null) {
                        if (topic.startsWith("post/")) {
                            GsonBuilder builder = new GsonBuilder();
                            builder.registerTypeAdapter(ChatMessage.class, new ChatMessage.ChatMessageAdapter());
                            Gson codec = builder.create();
                            ChatMessage chatMessage = codec.fromJson(new String(message.getPayload()), ChatMessage.class);

                            DispatchDao dao = new DispatchDao(context).open();
                            dao.insert(topic, chatMessage);
                            dao.close();

                            for (MessageListener listener: listeners)
                                listener.onPostMessage(topic, chatMessage);
                        } else if (topic.startsWith("cmd/")) {
                            ChatManager.getInstance().parseCmdMessage(topic, message);
                        } else if (topic.startsWith("spot/")) {
                            ChatManager.getInstance().parseSpotMessage(topic, message);
                        } else {
                            ChatManager.getInstance().parseChatMessage(topic, message);
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }
            });
            String fleetCode = AppState.fleetCode;
            String ipAddress = AppState.ipAddress;
            String password = mqttInfo.get_password();
            Log. d(TAG, "username=" + fleetCode + ", mid="+ipAddress);
            connectOptions.setAutomaticReconnect(true);
            connectOptions.setCleanSession(false);
            connectOptions.setUserName(fleetCode);
            connectOptions.setPassword(password.toCharArray());
            if (mode != 0) {
                initSsl();
            } else {
                connectAsync();
            }
        }
    }

    public void subscribeSites(Context context) {
        try {
            String sitesText = PrefStore.getString2(context, PrefStore.spotPrefs, "sites", "[]");
            JSONArray sites = new JSONArray(sitesText);
            for (int i = 0; i < sites.length(); i++) {
                JSONObject site = sites.getJSONObject(i);
                String spotId = site.getString("site");
                subscribeTopic("spot/" + spotId + "/up", 0);
                subscribeTopic("spot/" + spotId + "/down", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public void connectAsync() {
        if (client != null) new Thread(() -> {connectToServer();}).start();
    }

    public void disconnect() {
        running = false;
        connected = false;
        if (client != null) {
            try {
                if (client.isConnected())
                    client.disconnect();
                client.close();
                client.unregisterResources();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void publishText(String topic, String text, int Qos){
        MqttMessage msg = new MqttMessage();
        msg.setPayload(text.getBytes());
        msg.setQos(Qos); //0:fire and forget
        client.publish(topic, msg);
    }

    public void publishChat(String topic, com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage obj, IMqttActionListener listener) {
        Log.d(TAG, "mqtt_msg_publish_chat, topic="+topic+"   msg="+obj.getText());
        if (topic != null && client != null) {
            try {
                MqttMessage msg = new MqttMessage();
                String payload = obj.toJson()
                        .toString()
                        .replaceAll("\\\\", "");
                msg.setPayload(payload.getBytes());
                msg.setQos(2);
                if (listener == null)
                    client.publish(topic, msg);
                else
                    client.publish(topic, msg, obj.getMsgId(), listener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void publishPost(String topic, PostChatItem obj, int qos)
    {
        if(client==null)
            return;
        Log.d(TAG, "mqtt_msg_publish_post, topic="+topic);
        if (topic != null && obj != null && client != null) {
            PostMessage postMessage = new PostMessage(obj);
            Gson codec = new Gson();
            mqttInfo = ChatManager.getInstance().getMqttInfoItem();
            if (mqttInfo != null) {
                String client_id = mqttInfo.get_client_id();
                if (client_id != null)
                    postMessage.setClientId(client_id);
            }
            String payload = codec.toJson(postMessage);
            Log.d(TAG, "mqtt_msg_publish_post, json="+payload);

            MqttMessage msg = new MqttMessage();
            msg.setPayload(payload.getBytes());
            msg.setQos(qos);
            client.publish(topic, msg);
        }
    }

    public void publishMsgRead(String topic, String postTopic, String fromId, String msgId, long timeStamp) {
        if (client != null) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("cmd", "msg_read");
                payload.put("topic", postTopic);
                payload.put("msg_id", msgId);
                payload.put("time_stamp", String.valueOf(timeStamp));
                payload.put("from_client_id", fromId);
                payload.put("client_id", "mid." + AppState.ipAddress);
                MqttMessage msg = new MqttMessage();
                String json = payload.toString().replaceAll("\\\\", "");

                msg.setPayload(json.getBytes());
                msg.setQos(2);
                Log.d(TAG, "mqtt_msg_publish_chat, topic="+topic+"   msg="+"msg_read");
                client.publish(topic, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void addListener(MessageListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void subscribe(String topic) {
        Log.d("MQTT_LOG", "subscribe topic:" + topic);
        subscribeTopic(topic, 2);
    }

    public void subscribeTopic(String topic, int Qos) {
        if (topic == null || topic.isEmpty())
            return;
        if (client == null)
            return;
        try {
            client.subscribe(topic, Qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {

                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                }
            });

        } catch (Exception e) {
            System.err.println("Exception whilst subscribing");
            e.printStackTrace();
        }
    }
}
