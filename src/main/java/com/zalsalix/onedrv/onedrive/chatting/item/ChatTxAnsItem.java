package com.zalsalix.onedrv.onedrive.chatting.item;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatTxAnsItem implements Serializable {
    private String status = null;


    private ArrayList<TopicItem> topic_list = null;

    public String getPublishTopic(){
        if(this.topic_list!=null&&topic_list.size()>0){
            TopicItem it = this.topic_list.get(0);
            if(it!=null) return it.get_publish();
        }
        return null;
    }
    public String getSubName(){
        if(this.topic_list!=null&&topic_list.size()>0){
            TopicItem it = this.topic_list.get(0);
            if(it!=null) return it.get_sub_name();
        }
        return null;
    }
    public String getSubscribeTopic(){
        if(this.topic_list!=null&&topic_list.size()>0){
            TopicItem it = this.topic_list.get(0);
            if(it!=null) return it.get_subscribe();
        }
        return null;
    }
    public String get_status() {
        return this.status;
    }

    public ArrayList<TopicItem> get_topic_list() {
        return this.topic_list;
    }

    public void set_status(String status) {
        this.status = status;
    }

    public void set_topic_list(ArrayList<TopicItem> topic_list) {
        this.topic_list = topic_list;
    }

    public ChatTxAnsItem(){

    }

    public ChatTxAnsItem(String status, ArrayList<TopicItem> topic_list) {
        this.status = status;
        this.topic_list = topic_list;
    }

    protected class TopicItem implements Serializable {
        private String publish = null;
        private String subscribe = null;
        private int pub_qos = 0;
        private int sub_qos = 0;
        private String pub_name = null;
        private String sub_name = null;

        public String get_pub_name() {
            return this.pub_name;
        }

        public int get_pub_qos() {
            return this.pub_qos;
        }

        public String get_publish() {
            return this.publish;
        }

        public String get_sub_name() {
            return this.sub_name;
        }

        public int get_sub_qos() {
            return this.sub_qos;
        }

        public String get_subscribe() {
            return this.subscribe;
        }

        public void set_pub_name(String pub_name) {
            this.pub_name = pub_name;
        }

        public void set_pub_qos(int pub_qos) {
            this.pub_qos = pub_qos;
        }

        public void set_publish(String publish) {
            this.publish = publish;
        }

        public void set_sub_name(String sub_name) {
            this.sub_name = sub_name;
        }

        public void set_sub_qos(int sub_qos) {
            this.sub_qos = sub_qos;
        }

        public void set_subscribe(String subscribe) {
            this.subscribe = subscribe;
        }
    }
}
