package com.zalsalix.onedrv.onedrive.chatting.item;

import java.io.Serializable;

public class ChatRxRingItem implements Serializable {
    private String cmd = null;


    private String work_id = null;
    private int time_stamp = 0;
    private ChatRxRingItem.RingItem ring = null;
    private ChatRxRingItem.FromItem from = null;

    public String getFromClientId(){
        if(this.from!=null) return this.from.get_client_id();
        else return null;
    }
    public String getUserClientId(){
        if(this.ring!=null) return this.ring.get_client_id();
        else return null;
    }
    public String getUserName(){
        if(this.ring!=null) return this.ring.get_username();
        else return null;
    }
    public String get_cmd() {
        return this.cmd;
    }

    public FromItem get_from() {
        return this.from;
    }

    public RingItem get_ring() {
        return this.ring;
    }

    public int get_time_stamp() {
        return this.time_stamp;
    }

    public String get_work_id() {
        return this.work_id;
    }

    public void set_cmd(String cmd) {
        this.cmd = cmd;
    }

    public void set_from(FromItem from) {
        this.from = from;
    }

    public void set_ring(RingItem ring) {
        this.ring = ring;
    }

    public void set_time_stamp(int time_stamp) {
        this.time_stamp = time_stamp;
    }

    public void set_work_id(String work_id) {
        this.work_id = work_id;
    }

    public ChatRxRingItem() {

    }

    public ChatRxRingItem(String cmd, String work_id, int time_stamp, RingItem ring, FromItem from) {
        this.cmd = cmd;
        this.work_id = work_id;
        this.time_stamp = time_stamp;
        this.ring = ring;
        this.from = from;
    }

    protected class RingItem implements Serializable {
        private String client_id = null;
        private String username = null;
        private String work_id = null;

        public String get_client_id() {
            return this.client_id;
        }

        public String get_username() {
            return this.username;
        }

        public String get_work_id() {
            return this.work_id;
        }

        public void set_client_id(String client_id) {
            this.client_id = client_id;
        }

        public void set_username(String username) {
            this.username = username;
        }

        public void set_work_id(String work_id) {
            this.work_id = work_id;
        }
    }

    protected class FromItem implements Serializable {
        private String id = null;
        private String username = null;
        private String client_id = null;

        public String get_client_id() {
            return this.client_id;
        }

        public String get_id() {
            return this.id;
        }

        public String get_username() {
            return this.username;
        }

        public void set_client_id(String client_id) {
            this.client_id = client_id;
        }

        public void set_id(String id) {
            this.id = id;
        }

        public void set_username(String username) {
            this.username = username;
        }
    }
}
