package com.ixtetro.remote.entity;

import java.util.List;

/**
 * One key of a remote: its key type (e.g. 800 power, 811 temperature up) and the IR frames it
 * sends, in order.
 */
public class Key {
    private int type;
    private List<Infrared> infrareds;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Infrared> getInfrareds() {
        return infrareds;
    }

    public void setInfrareds(List<Infrared> infrareds) {
        this.infrareds = infrareds;
    }

    @Override
    public String toString() {
        return "Key{type=" + type + ", frames=" + (infrareds == null ? 0 : infrareds.size()) + "}";
    }
}
