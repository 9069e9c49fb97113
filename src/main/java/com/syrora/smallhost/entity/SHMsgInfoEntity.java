/*
 * Generic serializable wrapper that carries a list of T items with int msg_type and show_type
 * codes.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;
import java.util.List;

public class SHMsgInfoEntity<T> implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Serializing succeeds only if the list and every element in it are serializable at run time,
     * because T itself is unbounded.
     */
    private List<T> listdata;
    private int msg_type;
    private int show_type;

    public List<T> getListdata() {
        return this.listdata;
    }

    public int getMsg_type() {
        return this.msg_type;
    }

    public int getShow_type() {
        return this.show_type;
    }

    public void setListdata(List<T> listdata) {
        this.listdata = listdata;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setShow_type(int show_type) {
        this.show_type = show_type;
    }
}
