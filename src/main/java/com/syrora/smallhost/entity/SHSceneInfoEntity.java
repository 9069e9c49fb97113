/*
 * Serializable bean naming a scene by sceneid, scenename and scenetype, with int delflag and
 * updatetime, all reached through unchecked getters and setters.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SHSceneInfoEntity implements Serializable {
    /**
     * Declared as the int literal 1, which widens to the same long value as the 1L used by other
     * entities, so the UID is identical.
     */
    private static final long serialVersionUID = 1;
    private int delflag;
    /**
     * Zero on a new instance until setSceneid is called.
     */
    private int sceneid;
    private String scenename;
    private int scenetype;
    private int updatetime;

    public int getDelflag() {
        return this.delflag;
    }

    public int getSceneid() {
        return this.sceneid;
    }

    public String getScenename() {
        return this.scenename;
    }

    public int getScenetype() {
        return this.scenetype;
    }

    public int getUpdatetime() {
        return this.updatetime;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public void setSceneid(int sceneid) {
        this.sceneid = sceneid;
    }

    public void setScenename(String scenename) {
        this.scenename = scenename;
    }

    public void setScenetype(int scenetype) {
        this.scenetype = scenetype;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }
}
