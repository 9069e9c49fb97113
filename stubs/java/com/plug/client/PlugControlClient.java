// Stand-in for the plug SDK's control client: the IR sending part of com.plug.api.PlugCommunicate,
// with its status callback under another name.
package com.plug.client;

import com.ixtetro.plug.bean.PlugControlData;
import com.plug.api.PlugCommunicate;

import java.util.List;

public interface PlugControlClient {

    void control(List<PlugControlData> datas, PlugCommunicate.StatusCallback callback);

    abstract class ResultCallback extends PlugCommunicate.StatusCallback {
    }
}
