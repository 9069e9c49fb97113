// Stand-in for the plug SDK's account callbacks; ResultCallback is the status callback of
// com.plug.api.PlugCommunicate under another name.
package com.client.account;

import com.plug.api.PlugCommunicate;

public interface AccountCallbacks {

    abstract class ResultCallback extends PlugCommunicate.StatusCallback {
    }
}
