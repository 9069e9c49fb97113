/*
 * Serializable bean that groups a list of SHQuickEntity entries under an sh_mac and a username.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;
import java.util.List;

public class SHQuickInfoEntity implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * The getter returns and the setter stores this same list reference, so edits made through
     * either side are seen by the other.
     */
    private List<SHQuickEntity> quickEntities;
    private String sh_mac;
    private String username;

    public List<SHQuickEntity> getQuickEntities() {
        return this.quickEntities;
    }

    public String getSh_mac() {
        return this.sh_mac;
    }

    public String getUsername() {
        return this.username;
    }

    public void setQuickEntities(List<SHQuickEntity> quickEntities) {
        this.quickEntities = quickEntities;
    }

    public void setSh_mac(String sh_mac) {
        this.sh_mac = sh_mac;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
