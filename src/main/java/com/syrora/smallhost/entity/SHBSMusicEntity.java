/*
 * Holds one audio command message for a screen device: the command, its direction, the sender and
 * receiver ids, the screen's ip, and a nested SHBSInfoEntity that describes the device. The class
 * only stores and returns these values. Because arg is itself Serializable, the whole message,
 * nested entity included, can go through Java serialization together.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：带屏音频实体
 */

public class SHBSMusicEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * arg holds the caller's object by reference, and getArg returns that same object, so edits
     * made to it after setArg appear in this message.
     */
    private SHBSInfoEntity arg;

    private String bs_ip;

    private String cmd;

    private String direction;

    private String recvId;

    private String sendId;

    /**
     * arg:设备信息
     */
    public SHBSInfoEntity getArg() {
        return arg;
    }

    public void setArg(SHBSInfoEntity arg) {
        this.arg = arg;
    }

    /**
     * bs_ip 带屏ip
     */

    public String getBs_ip() {
        return bs_ip;
    }

    public void setBs_ip(String bs_ip) {
        this.bs_ip = bs_ip;
    }

    /**
     * 命令
     */
    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    /**
     * direction  状态
     */
    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * 主机id
     */
    public String getRecvId() {
        return recvId;
    }

    public void setRecvId(String recvId) {
        this.recvId = recvId;
    }

    /**
     * 带屏id
     */
    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }


}
