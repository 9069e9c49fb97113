// Stand-in for the plug SDK's setup callbacks, the same as those of com.c.a.b under readable
// names.
package com.plug.callback;

import com.c.a.b;

public interface PlugCallbacks {

    interface ConfigCallback extends b.a_2 {
    }

    interface SearchCallback extends b.b_2 {
    }
}
