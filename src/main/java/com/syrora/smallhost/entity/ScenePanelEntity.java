/*
 * Serializable bean describing a panel by its dev_addr and dev_name Strings, with a list of
 * ScenePanelKeyEntity entries.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;
import java.util.List;

public class ScenePanelEntity implements Serializable {
    private static final long serialVersionUID = 1;
    private String dev_addr;
    /**
     * Stored and returned by reference, so changes made to the list after setDev_keys are visible
     * through getDev_keys.
     */
    private List<ScenePanelKeyEntity> dev_keys;
    private String dev_name;

    public String getDev_addr() {
        return this.dev_addr;
    }

    public List<ScenePanelKeyEntity> getDev_keys() {
        return this.dev_keys;
    }

    public String getDev_name() {
        return this.dev_name;
    }

    public void setDev_addr(String dev_addr) {
        this.dev_addr = dev_addr;
    }

    public void setDev_keys(List<ScenePanelKeyEntity> dev_keys) {
        this.dev_keys = dev_keys;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }
}
