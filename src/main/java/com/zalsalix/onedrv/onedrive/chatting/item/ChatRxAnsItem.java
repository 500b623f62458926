package com.zalsalix.onedrv.onedrive.chatting.item;

import java.io.Serializable;

public class ChatRxAnsItem implements Serializable {
    private String cmd = null;
    private String time_stamp = null;
    private String work_id = null;


    private ChatRxAnsItem.TopicItem topic = null;
    private ChatRxAnsItem.FromItem from = null;


    public String getPublishTopic(){
        if(this.topic!=null) return this.topic.get_publish();
        else return null;
    }
    public String getSubscribeTopic(){
        if(this.topic!=null) return this.topic.get_subscribe();
        else return null;
    }

    public String get_cmd() {
        return this.cmd;
    }

    public FromItem get_from() {
        return this.from;
    }

    public String get_time_stamp() {
        return this.time_stamp;
    }

    public TopicItem get_topic() {
        return this.topic;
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

    public void set_time_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public void set_topic(TopicItem topic) {
        this.topic = topic;
    }

    public void set_work_id(String work_id) {
        this.work_id = work_id;
    }

    public ChatRxAnsItem(){

    }

    public ChatRxAnsItem(String cmd, String time_stamp, String work_id, TopicItem topic, FromItem from) {
        this.cmd = cmd;
        this.time_stamp = time_stamp;
        this.work_id = work_id;
        this.topic = topic;
        this.from = from;
    }

    protected class TopicItem {
        private String publish = null;
        private String subscribe = null;
        private int pub_qos = 0;
        private int sub_qos = 0;

        public int get_pub_qos() {
            return this.pub_qos;
        }

        public String get_publish() {
            return this.publish;
        }

        public int get_sub_qos() {
            return this.sub_qos;
        }

        public String get_subscribe() {
            return this.subscribe;
        }

        public void set_pub_qos(int pub_qos) {
            this.pub_qos = pub_qos;
        }

        public void set_publish(String publish) {
            this.publish = publish;
        }

        public void set_sub_qos(int sub_qos) {
            this.sub_qos = sub_qos;
        }

        public void set_subscribe(String subscribe) {
            this.subscribe = subscribe;
        }
    }

    protected class FromItem {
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
