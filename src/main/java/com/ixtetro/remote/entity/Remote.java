package com.ixtetro.remote.entity;

import java.util.List;

/**
 * A remote control model of the IR code library. type is the appliance type: 1 TV, 2 air
 * conditioner.
 */
public class Remote {
    private String id;
    private String model;
    private int type;
    private List<Key> keys;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }
}
