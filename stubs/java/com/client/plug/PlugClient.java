// Stand-in for the plug SDK's client type; only its raw reply callback is used (the CoAP sender
// takes it), the same callback as com.plug.api.PlugCommunicate.IRequest.
package com.client.plug;

import com.ixtetro.plug.bean.Stream;

import java.util.List;

public interface PlugClient {

    interface ResponseCallBack {
        void getReturn(List<Stream> streams);
    }
}
