/*
 * Serializable bean that is the element type of ScenePanelEntity's dev_keys list. It holds an int
 * dev_key and object_id, and the Strings control_type, func_command, func_value and key_name.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class ScenePanelKeyEntity implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * A String here, while SHScenePanelEntity and SHLinkageOptEntity keep controltype as an int,
     * so moving values between them requires conversion.
     */
    private String control_type;
    private int dev_key;
    /**
     * func_command and func_value are stored as separate Strings, with no check that they fit each
     * other.
     */
    private String func_command;
    private String func_value;
    private String key_name;
    private int object_id;

    public String getControl_type() {
        return this.control_type;
    }

    public int getDev_key() {
        return this.dev_key;
    }

    public String getFunc_command() {
        return this.func_command;
    }

    public String getFunc_value() {
        return this.func_value;
    }

    public String getKey_name() {
        return this.key_name;
    }

    public int getObject_id() {
        return this.object_id;
    }

    public void setControl_type(String control_type) {
        this.control_type = control_type;
    }

    public void setDev_key(int dev_key) {
        this.dev_key = dev_key;
    }

    public void setFunc_command(String func_command) {
        this.func_command = func_command;
    }

    public void setFunc_value(String func_value) {
        this.func_value = func_value;
    }

    public void setKey_name(String key_name) {
        this.key_name = key_name;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }
}
