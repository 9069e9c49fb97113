/*
 * Holds one parsed offline message as a plain mutable bean. Every field starts at its Java
 * default, null for strings and 0 for ints, and changes only through its public setter. Each
 * getter returns the stored value unchanged, so callers can fill the fields in any order. The
 * fixed serialVersionUID keeps Java serialization of stored or passed instances matched to this
 * class as long as its fields stay compatible.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：离线报文解析实体
 */

public class MsgOfflineEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String version;
    private int msgtype;
    private String fromusername;
    private String tousername;
    /**
     * createtime and the other numeric fields are ints, so a field that was never set reads back
     * as 0, and a caller cannot tell an unset value from a real 0.
     */
    private int createtime;
    private String title;   //通知标题
    private String content; //通知内容
    private int type;       //通知类型
    private int contentType;//content的类型
    /**
     * time is kept as text beside the numeric createtime; they are separate fields, and neither
     * setter updates the other.
     */
    private String time;
    private int isRead;     //通知是否已读

    private String url;     //更新地址


    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public int getCreatetime() {
        return createtime;
    }

    public String getFromusername() {
        return fromusername;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getTousername() {
        return tousername;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    public void setFromusername(String fromusername) {
        this.fromusername = fromusername;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTousername(String tousername) {
        this.tousername = tousername;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
