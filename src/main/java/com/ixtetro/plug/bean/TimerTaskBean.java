/*
 * A scheduled task parsed with fastjson: a long time under at, a sequence id, an enable flag, a
 * repeat type and the Stream action to run. Equality and hashing use id_seq alone. In a HashSet,
 * or in a list lookup through equals, two tasks with the same id_seq count as one even if their
 * time or action differ.
 */
package com.ixtetro.plug.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class TimerTaskBean {

    @JSONField(name = "at")
    long at;

    @JSONField(name = "id_seq")
    int id_seq;

    @JSONField(name = "enable")
    int enable;

    @JSONField(name = "type")
    TimerTaskEnum type;

    @JSONField(name = "action")
    Stream action;

    public Stream getAction() {
        return action;
    }

    public long getAt() {
        return at;
    }

    public int getEnable() {
        return enable;
    }

    public int getId_seq() {
        return id_seq;
    }

    public TimerTaskEnum getType() {
        return type;
    }

    public void setAction(Stream action) {
        this.action = action;
    }

    public void setAt(long at) {
        this.at = at;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setId_seq(int id_seq) {
        this.id_seq = id_seq;
    }

    public void setType(TimerTaskEnum type) {
        this.type = type;
    }
    /**
     * Repeat kinds carrying int values 0, 1 and 2.
     */
    public enum  TimerTaskEnum {
        Once(0),
        Day(1),
        Week(2);

        int value;


        TimerTaskEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Searches values() in order. Any unknown value, such as 5 or -1, falls back to Once
         * rather than null.
         */
        public static TimerTaskEnum getByValue(int value) {
            for (TimerTaskEnum timerTaskEnum : TimerTaskEnum.values()) {
                if (timerTaskEnum.getValue() == value) {
                    return timerTaskEnum;
                }
            }

            return Once;
        }

    }

    /**
     * Matches only other TimerTaskBean instances. hashCode returns the same id_seq, so the two
     * stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof TimerTaskBean && ((TimerTaskBean) obj).getId_seq() == this.id_seq;
    }

    @Override
    public int hashCode() {
        return id_seq;
    }
}
