package com.zalsalix.onedrv.onedrive.chatting.utils;

import android.util.Log;

import config.AppState;

import app.chatpost.ChatPostStorage;
import app.chatpost.RecommendFriendManager;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

class ConnectCallback implements IMqttActionListener {
    final MqttManager manager;

    ConnectCallback(MqttManager mqttManager) {
        manager = mqttManager;
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        Log.d(MqttManager.TAG, "connectToServer, onFailure");
        exception.printStackTrace();
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        Log.d(MqttManager.TAG, "connectToServer, onSuccess");
        DisconnectedBufferOptions disconnectedBufferOptions =
                new DisconnectedBufferOptions();
        disconnectedBufferOptions.setBufferEnabled(true);
        disconnectedBufferOptions.setBufferSize(100);
        disconnectedBufferOptions.setPersistBuffer(false);
        disconnectedBufferOptions.setDeleteOldestMessages(false);
        manager.client.setBufferOpts(disconnectedBufferOptions);
        manager.subscribeCmd();
        manager.subscribeSites(manager.context);
        if (AppState.couponText.equals("1")) {
            ChatPostStorage.runInBackground();
            RecommendFriendManager.getInstance().fetchRecommendFriends();
        }
    }
}
