package com.zalsalix.onedrv.onedrive.chatting.item;

import java.io.Serializable;

public class ChatTxRingItem implements Serializable {
    private String status = null;



    private ChatTxRingItem.RingItem ring = null;
    public String getUserClientId(){
        if(this.ring!=null) return this.ring.get_client_id();
        else return null;
    }
    public String getUserName(){
        if(this.ring!=null) return this.ring.get_username();
        else return null;
    }
    public String getWorkId(){
        if(this.ring!=null) return this.ring.get_work_id();
        else return null;
    }
    public RingItem get_ring() {
        return this.ring;
    }

    public String get_status() {
        return this.status;
    }

    public void set_ring(RingItem ring) {
        this.ring = ring;
    }

    public void set_status(String status) {
        this.status = status;
    }

    public ChatTxRingItem() {

    }

    public ChatTxRingItem(String status, RingItem ring) {
        this.status = status;
        this.ring = ring;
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
}
