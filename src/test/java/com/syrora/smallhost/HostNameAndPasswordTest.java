/*
 * Renames the linked host from the host settings page, then changes its lock pattern. The first
 * attempt uses a wrong old pattern, which is refused, and the second uses the right one. Each
 * change is checked on the host itself.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.utils.Md5Util;

import org.junit.Test;

import standin.Home;

/** Job 4: rename the host, change its password (a wrong old one is refused). */
public class HostNameAndPasswordTest extends HostTestCase {

    @Test
    public void renameTheHostAndChangeItsPassword() {
        Activity main = openMainOnHost();
        settle();
        Activity hub = openHub(main);
        click(hub, R.id.fl_host_modify);
        waitUntil("the host's name", () -> "Home".equals(textOf(hub, R.id.tv_host_name)));
        tap(hub, R.id.fl_host_name);
        assertEquals("Home", textOf(hub, R.id.etv_host_name));
        ((EditText) view(hub, R.id.etv_host_name)).setText("Cottage");
        tap(hub, R.id.btn_sure);
        waitUntil("the new name shown", () -> "Cottage".equals(textOf(hub, R.id.tv_host_name)));
        // The name reached the host, not only the page.
        assertEquals("Cottage", home.host.gatename);

        tap(hub, R.id.fl_host_pw);
        tap(hub, R.id.tv_old_pw);
        // "0125" is not the demo host's pattern, so the host refuses the change even though both
        // new patterns match.
        drawPattern("0125");
        tap(hub, R.id.tv_new_pw);
        drawPattern("0367");
        tap(hub, R.id.tv_new_pw_again);
        drawPattern("0367");
        tap(hub, R.id.btn_sure);
        waitUntil("the wrong password message", () -> string(R.string.psd_error).equals(toastText()));

        // Only the old pattern is drawn again; the new ones drawn before are kept by the page.
        tap(hub, R.id.tv_old_pw);
        drawPattern(Home.DEMO_HOST_PASSWORD);
        tap(hub, R.id.btn_sure);
        waitUntil("the settings close", hub::isFinishing);
        // The host stores the MD5 of the pattern's digit string.
        assertEquals(Md5Util.md5("0367"), home.host.passwordMd5());
        // The app logs in again with the new password.
        waitUntil("the link to the host again", SHSocketService::isNativeConnected);
    }
}
