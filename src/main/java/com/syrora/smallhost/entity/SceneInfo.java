/*
 * Serializable pair of a scene_name and an int scene_value, read and written through plain
 * accessors; scene_value is 0 until set.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SceneInfo implements Serializable {
    private static final long serialVersionUID = 1;
    private String scene_name;
    private int scene_value;

    public String getScene_name() {
        return this.scene_name;
    }

    public int getScene_value() {
        return this.scene_value;
    }

    public void setScene_name(String scene_name) {
        this.scene_name = scene_name;
    }

    public void setScene_value(int scene_value) {
        this.scene_value = scene_value;
    }
}
