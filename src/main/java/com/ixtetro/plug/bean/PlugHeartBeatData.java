package com.ixtetro.plug.bean;

/**
 * One stream of a plug's heartbeat message: the stream id and its current value.
 */
public class PlugHeartBeatData {
    private int id;
    private Object value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
