package com.zalsalix.onedrv.onedrive.chatting.item;

import java.io.Serializable;
import java.util.ArrayList;

public class MqttInfoItem implements Serializable {
    public static final int MODE_NON_ENCRYPTION = 0;
    public static final int MODE_ENCRYPTION = 1;
    public static final int MODE_ENCRYPTION_FIRST= 2;
    private String status = "ERR";
    private String client_id = null;
    private String password = null;
    private String host = null;
    private int port = 1883;
    private String ssl_host = null;
    private int ssl_port = 8883;
    private int mode = MODE_NON_ENCRYPTION;
    private SftpItem sftp = null;

    private ArrayList<Object> topic_list = null;


    private String apiKey = null;

    private int off_car_expire_secs = 3600;

    public int getOff_car_expire_secs() {
        return off_car_expire_secs;
    }


    public String getSslCaFile() {
        if(this.sftp!=null) return this.sftp.get_pkey_file_name();
        else return null;
    }

    public String getSslCaHost() {
        if(this.sftp!=null) return this.sftp.get_doman();
        else return null;
    }

    public String getSslCaPassword() {
        if(this.sftp!=null) return this.sftp.get_password();
        else return null;
    }

    public int getSslCaPort() {
        if(this.sftp!=null) return this.sftp.get_port();
        else return 22;
    }

    public String getSslCaUserName() {
        if(this.sftp!=null) return this.sftp.get_username();
        else return null;
    }

    public String getStatus() {
        return status;
    }

    public String getSubscribeCmdTopic() {
        if(this.client_id!=null) return "cmd/" + this.client_id;
        else return null;
    }

    public String get_apiKey() {
        return this.apiKey;
    }

    public String get_client_id() {
        return this.client_id;
    }

    public String get_host() {
        return this.host;
    }

    public int get_mode() {
        return this.mode;
    }

    public String get_password() {
        return this.password;
    }

    public int get_port() {
        return this.port;
    }

    public SftpItem get_sftp() {
        return this.sftp;
    }

    public String get_ssl_host() {
        return this.ssl_host;
    }

    public int get_ssl_port() {
        return this.ssl_port;
    }

    public ArrayList<Object> get_topic_list() {
        return this.topic_list;
    }

    public MqttInfoItem() {

    }

    protected class SftpItem implements Serializable {
        private String username = null;
        private String password = null;
        private String doman = null;
        private int port;
        private String pkey_file_name = null;

        public String get_doman() {
            return this.doman;
        }

        public String get_password() {
            return this.password;
        }

        public String get_pkey_file_name() {
            return this.pkey_file_name;
        }

        public int get_port() {
            return this.port;
        }

        public String get_username() {
            return this.username;
        }

    }
}
