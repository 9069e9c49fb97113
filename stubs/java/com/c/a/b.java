// Stand-in for the plug SDK's obfuscated plug setup interface (implemented by PlugConfig) and its
// callbacks: a_2 = setup finished, b_2 = search finished.
package com.c.a;

import com.ixtetro.plug.bean.Plug;

import java.util.List;

public interface b {

    /** Looks for plugs that are not set up yet (their own Wi-Fi access points). */
    void SearchAsAp(b_2 callBack);

    interface a_2 {
        /** errCode 0 with the plug now on the home network, else 100 and no plug. */
        void configOver(int errCode, Plug plug);
    }

    interface b_2 {
        /** errCode 0 with the plugs found, else 100 and null. */
        void searchOver(int errCode, List<Plug> plugs);
    }
}
