/*
 * Serializable bean that names a scene and holds a security_mode, a comb_control_id, and start and
 * stop id pairs prefixed envir, security and timer. Every one of these fields is a String.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SceneControlEntity implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Every id here is a String, unlike the int ids of the SH entities. Converting to those ints
     * needs parsing, and Integer.parseInt throws NumberFormatException on null or non-numeric
     * text.
     */
    private String comb_control_id;
    /**
     * Each start id has a matching stop id field, but the two are set independently. Setting one
     * leaves the other null until it is set as well.
     */
    private String envir_start_id;
    private String envir_stop_id;
    private String scene_name;
    private String security_mode;
    private String security_start_id;
    private String security_stop_id;
    private String timer_start_id;
    private String timer_stop_id;

    public String getComb_control_id() {
        return this.comb_control_id;
    }

    public String getEnvir_start_id() {
        return this.envir_start_id;
    }

    public String getEnvir_stop_id() {
        return this.envir_stop_id;
    }

    public String getScene_name() {
        return this.scene_name;
    }

    public String getSecurity_mode() {
        return this.security_mode;
    }

    public String getSecurity_start_id() {
        return this.security_start_id;
    }

    public String getSecurity_stop_id() {
        return this.security_stop_id;
    }

    public String getTimer_start_id() {
        return this.timer_start_id;
    }

    public String getTimer_stop_id() {
        return this.timer_stop_id;
    }

    public void setComb_control_id(String comb_control_id) {
        this.comb_control_id = comb_control_id;
    }

    public void setEnvir_start_id(String envir_start_id) {
        this.envir_start_id = envir_start_id;
    }

    public void setEnvir_stop_id(String envir_stop_id) {
        this.envir_stop_id = envir_stop_id;
    }

    public void setScene_name(String scene_name) {
        this.scene_name = scene_name;
    }

    public void setSecurity_mode(String security_mode) {
        this.security_mode = security_mode;
    }

    public void setSecurity_start_id(String security_start_id) {
        this.security_start_id = security_start_id;
    }

    public void setSecurity_stop_id(String security_stop_id) {
        this.security_stop_id = security_stop_id;
    }

    public void setTimer_start_id(String timer_start_id) {
        this.timer_start_id = timer_start_id;
    }

    public void setTimer_stop_id(String timer_stop_id) {
        this.timer_stop_id = timer_stop_id;
    }
}
