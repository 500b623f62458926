// Stand-in for the not-served Android MQTT service library (info.mqtt.android.service): the members the
// app calls, handed on to Paho's served MqttAsyncClient with in-memory persistence. As the Android client
// does, it calls the app's callbacks and action listeners on the main thread.
package info.mqtt.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClient {
    private static final String TAG = "MqttAndroidClient";

    private final MqttAsyncClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        try {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) {
        try {
            return client.connect(options, userContext, onMain(callback));
        } catch (MqttException e) {
            fail(callback, e);
            return null;
        }
    }

    public IMqttToken disconnect() {
        try {
            return client.disconnect();
        } catch (MqttException e) {
            Log.w(TAG, "disconnect", e);
            return null;
        }
    }

    public void close() {
        try {
            client.close(true);
        } catch (MqttException e) {
            Log.w(TAG, "close", e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message) {
        return publish(topic, message, null, null);
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message, Object userContext, IMqttActionListener callback) {
        try {
            return client.publish(topic, message, userContext, onMain(callback));
        } catch (MqttException e) {
            Log.w(TAG, "publish " + topic, e);
            fail(callback, e);
            return null;
        }
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) {
        try {
            return client.subscribe(topic, qos, userContext, onMain(callback));
        } catch (MqttException e) {
            Log.w(TAG, "subscribe " + topic, e);
            fail(callback, e);
            return null;
        }
    }

    public void setCallback(MqttCallbackExtended callback) {
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                mainHandler.post(() -> callback.connectComplete(reconnect, serverURI));
            }

            @Override
            public void connectionLost(Throwable cause) {
                mainHandler.post(() -> callback.connectionLost(cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                mainHandler.post(() -> {
                    try {
                        callback.messageArrived(topic, message);
                    } catch (Exception e) {
                        Log.w(TAG, "messageArrived " + topic, e);
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                mainHandler.post(() -> callback.deliveryComplete(token));
            }
        });
    }

    public void setBufferOpts(DisconnectedBufferOptions bufferOpts) {
        client.setBufferOpts(bufferOpts);
    }

    /** The Android client unbinds its service here; this one has no service to unbind. */
    public void unregisterResources() {
    }

    private IMqttActionListener onMain(IMqttActionListener listener) {
        if (listener == null) {
            return null;
        }
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                mainHandler.post(() -> listener.onSuccess(asyncActionToken));
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                mainHandler.post(() -> listener.onFailure(asyncActionToken, exception));
            }
        };
    }

    private void fail(IMqttActionListener listener, Throwable e) {
        if (listener != null) {
            mainHandler.post(() -> listener.onFailure(null, e));
        }
    }
}
