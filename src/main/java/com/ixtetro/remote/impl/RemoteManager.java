/*
 * Looks up a stored remote by its id through the shared database manager.
 */
package com.ixtetro.remote.impl;

import com.ixtetro.database.DataBaseManager;
import com.ixtetro.remote.entity.Remote;

public class RemoteManager {

    public Remote findRemoteById(String id) {
        return DataBaseManager.getInstance().getRemoteById(id);
    }
}
