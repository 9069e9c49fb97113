/*
 * Holds one parsed server message about a user and a friend as a plain mutable bean whose getters
 * return exactly what the matching setters stored. Unset strings read back as null and unset ints
 * as 0. No method checks or converts a value, so any range rules for cmd, state or friendtype live
 * with the code that fills the bean.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：服务器上线报文解析实体
 */

public class MsgRcvEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int cmd;            //通知类型
    private String username;    //用户名
    /**
     * createtime and rcvtime are separate ints and nothing here relates them, so a reader that
     * wants a delay must subtract them itself and will get 0 for whichever one was never set.
     */
    private int createtime;     //消息创建时间
    private String disname;     //昵称
    private int isRead;         //是否已读

    private String friendname;  //好友名
    private int friendtype;     //好友类型
    private int state;          //通知状态
    private int rcvtime;        //消息接受时间


    public int getCmd() {
        return cmd;
    }

    public int getCreatetime() {
        return createtime;
    }

    public String getDisname() {
        return disname;
    }

    public String getFriendname() {
        return friendname;
    }

    public int getFriendtype() {
        return friendtype;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getRcvtime() {
        return rcvtime;
    }

    public int getState() {
        return state;
    }

    public String getUsername() {
        return username;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    public void setDisname(String disname) {
        this.disname = disname;
    }

    public void setFriendname(String friendname) {
        this.friendname = friendname;
    }

    public void setFriendtype(int friendtype) {
        this.friendtype = friendtype;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setRcvtime(int rcvtime) {
        this.rcvtime = rcvtime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
