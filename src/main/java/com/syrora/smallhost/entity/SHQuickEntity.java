/*
 * Serializable bean for one entry with a control_id, a control_type, a name, and references to an
 * SHDeviceInfoEntity and an SHSceneInfoEntity.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SHQuickEntity implements Serializable {
    private static final long serialVersionUID = 1;
    private int control_id;
    private int control_type;
    /**
     * Nothing here ties control_type to which of devEntity or sceneEntity is set, and both may be
     * null. When non-null, the referenced object is serialized with this one and must itself be
     * serializable.
     */
    private SHDeviceInfoEntity devEntity;
    private String name;
    private SHSceneInfoEntity sceneEntity;

    public int getControl_id() {
        return this.control_id;
    }

    public int getControl_type() {
        return this.control_type;
    }

    public SHDeviceInfoEntity getDevEntity() {
        return this.devEntity;
    }

    public String getName() {
        return this.name;
    }

    public SHSceneInfoEntity getSceneEntity() {
        return this.sceneEntity;
    }

    public void setControl_id(int control_id) {
        this.control_id = control_id;
    }

    public void setControl_type(int control_type) {
        this.control_type = control_type;
    }

    public void setDevEntity(SHDeviceInfoEntity devEntity) {
        this.devEntity = devEntity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSceneEntity(SHSceneInfoEntity sceneEntity) {
        this.sceneEntity = sceneEntity;
    }
}
