package com.zalsalix.onedrv.onedrive.chatting.api;

import android.content.Context;
import android.util.Log;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.FileOutputStream;
import java.io.InputStream;

public class SftpConnection {
    public static String downloadFile(Context context, String sshHost, int sshPort, String loginUser, String loginPassword, String privateKeyName) {
        Session session = null;
        Channel channel = null;
        try {
            JSch jsch=new JSch();//使用SSH
            session = jsch.getSession(loginUser, sshHost, sshPort);
            session.setConfig("StrictHostKeyChecking", "no");

            session.setPassword(loginPassword);
            session.connect();
            Log.d("[SFC]", "連接成功");

            channel = session.openChannel("sftp");
            channel.connect();
            Log.d("[SFC]", "Connected to: " + sshHost + ".");
            Log.d("[SFC]", "Connect " + (((ChannelSftp) channel).isConnected() ? "successed" : "failed"));

            InputStream in = ((ChannelSftp) channel).get(privateKeyName);
            FileOutputStream fos = context.openFileOutput(privateKeyName, Context.MODE_PRIVATE);

            byte[] buf = new byte[8192];
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                Log.d("[SFC]", "len=" + len);
                fos.write(buf, 0, len);
            }
            fos.close();
        } catch (Exception e) {
            Log.e("SftpConnection", e.getMessage());
            privateKeyName = null;
        } finally {
            if (channel != null) ((ChannelSftp)channel).exit();
            if (session != null) session.disconnect();
        }
        return privateKeyName;
    }
}
