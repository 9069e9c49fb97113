/*
 * Sets up a plug owned by another account with a Bedroom TV remote on it, plus a code issued by
 * that owner, then has the app user tap the remote. The app asks for the right to use it and opens
 * the scanner, which is given a QR image of the code. The grant shows lit_ok, adds the user to the
 * plug's shared accounts, and gives the user the SHARED group in the plug cloud.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.zxing.CaptureActivity;
import com.syrora.smallhost.zxing.encoding.QrCodeEncoder;

import org.junit.Test;

import standin.PlugCloud;

/**
 * Another user of the home gets the use of a remote on a plug by scanning the QR code its owner
 * shows (IRManageControlFragment, CaptureActivity).
 */
public class PlugClaimTest extends PlugTestCase {

    @Test
    public void scanningTheOwnersCodeGivesTheUseOfTheRemote() throws Exception {
        String owner = home.plugCloud.newUser();
        home.plug.stationSsid = HOME_WIFI;
        home.plug.mainAccount = owner;
        home.plugCloud.authorise(owner, home.plug.token, home.plug.name, PlugCloud.OWNER, HOME_WIFI);
        remoteOnPlug("Bedroom TV", 0xff9, "1001", owner);
        String code = home.plugCloud.newCode(owner, home.plug.token);
        String user = appUserToken();

        Activity main = openMainOnHost();
        click(main, R.id.ly_ir_control);
        Activity appliances = next(main);
        // Without the grant, tapping the remote opens the need_lit popup instead of the remote.
        tapAppliance(appliances, "Bedroom TV", () -> PopupDialogs.popup != null && PopupDialogs.popup.isShowing());
        assertEquals(string(R.string.need_lit), text(popup(), R.id.tv_dialog_content));
        popup().findViewById(R.id.btn_sure).performClick();
        CaptureActivity scanner = (CaptureActivity) next(appliances);
        // A 400-pixel QR image of the owner's code is fed straight to the scanner, and decodeImage
        // must report that it read it.
        assertTrue(scanner.decodeImage(QrCodeEncoder.createQrCode(code, 400)));

        waitUntil("the use of the remote granted", () -> string(R.string.lit_ok).equals(toastText()));
        assertTrue(home.plug.sharedAccounts.contains(user));
        assertEquals(PlugCloud.SHARED, home.plugCloud.auth(user, home.plug.token).group);
        // Tapping again now opens the remote itself, recognised by its power key.
        tapAppliance(appliances, "Bedroom TV", () -> shownFragment(appliances).findViewById(R.id.iv_remote_power) != null);
    }
}
