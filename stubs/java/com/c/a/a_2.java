// Stand-in for the plug SDK's obfuscated names of the command callbacks of
// com.plug.api.PlugCommunicate: i = the raw reply, d = the status callback, c = the device info
// callback.
package com.c.a;

import com.ixtetro.plug.bean.Stream;
import com.plug.api.PlugCommunicate;

import java.util.List;

public interface a_2 {

    interface i {
        void getReturn(List<Stream> streams);
    }

    abstract class d extends PlugCommunicate.StatusCallback {
    }

    abstract class c extends PlugCommunicate.DeviceInfoCallback {
    }
}
