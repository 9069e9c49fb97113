package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.zxing.CaptureActivity;
import com.syrora.smallhost.zxing.encoding.QrCodeEncoder;

import java.time.Duration;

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
        waitUntil("the TV in the list", () -> rows(list(appliances), R.id.tv_dev_name).contains("Bedroom TV"));
        tapUntilDialog(appliances);
        assertEquals(string(R.string.need_lit), text(popup(), R.id.tv_dialog_content));
        popup().findViewById(R.id.btn_sure).performClick();
        CaptureActivity scanner = (CaptureActivity) next(appliances);
        assertTrue(scanner.decodeImage(QrCodeEncoder.createQrCode(code, 400)));

        waitUntil("the use of the remote granted", () -> string(R.string.lit_ok).equals(toastText()));
        assertTrue(home.plug.sharedAccounts.contains(user));
        assertEquals(PlugCloud.SHARED, home.plugCloud.auth(user, home.plug.token).group);
        waitUntil("the TV's remote opened", () -> {
            clickRow(list(appliances), row(appliances));
            idle(Duration.ofMillis(300));
            return shown(appliances).findViewById(R.id.iv_remote_power) != null;
        });
    }

    private static ListView list(Activity appliances) {
        return (ListView) shown(appliances).findViewById(R.id.lv_dev_list);
    }

    private static int row(Activity appliances) {
        String[] names = rows(list(appliances), R.id.tv_dev_name).split("\n");
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals("Bedroom TV")) {
                return i;
            }
        }
        throw new AssertionError("no TV row");
    }

    /** Taps the TV until the app, done loading who may use which plug, asks to scan a code. */
    private static void tapUntilDialog(Activity appliances) {
        waitUntil("the request to scan the owner's code", () -> {
            if (PopupDialogs.popup != null && PopupDialogs.popup.isShowing()) {
                return true;
            }
            clickRow(list(appliances), row(appliances));
            idle(Duration.ofMillis(300));
            return false;
        });
    }
}
