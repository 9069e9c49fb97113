/*
 * Opens remotes from the household-appliances list on the main screen and checks the exact code
 * the IR socket sends when a key is pressed. The cases are library remotes of several kinds, a
 * custom remote with one learned key, and an air conditioner whose stored state sets what the
 * screen shows. Remotes are registered on the host before the main screen opens, and the list
 * always counts one row more than the remotes added. open finds a row by name, checks the title
 * and waits for the key data. press counts the codes already sent, clicks, and compares the first
 * new code.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.DeviceService;

/** The remotes on the IR socket, opened from the household appliances: a key sends its code. */
public class IrRemotesTest extends IrTestCase {

    @Test
    public void aKeyOfEachRemoteSendsItsCodeThroughTheHost() {
        homeWithIrSocket();
        int room = livingRoom();
        home.ir.addLibraryRemote(home.irSocket, "Air conditioner", room, 1, "ca1");
        home.ir.addLibraryRemote(home.irSocket, "TV", room, 2, "bv100");
        home.ir.addLibraryRemote(home.irSocket, "Set-top box", room, 3, "sb1");
        home.ir.addLibraryRemote(home.irSocket, "IPTV box", room, 7, "sc1");
        home.ir.addLibraryRemote(home.irSocket, "DVD player", room, 4, "dp1");
        home.ir.addLibraryRemote(home.irSocket, "Amplifier", room, 9, "sw1");
        Activity main = openMain();
        click(main, R.id.ly_ir_control);
        Activity appliances = next(main);
        ListView remotes = appliances.findViewById(R.id.lv_dev_list);
        // Seven rows for six remotes: the list holds one row besides the remotes.
        waitUntil("the household appliances", () -> remotes.getAdapter() != null && remotes.getAdapter().getCount() == 7);

        // address 88, key 0 (power), then the state: mode 0, off (1), 25 degrees (9), fan 0
        press(open(appliances, remotes, "Air conditioner"), R.id.iv_remote_air_power, "887700FF00010900").finish();
        press(open(appliances, remotes, "TV"), R.id.iv_remote_power, "04FB01FE").finish();
        // The set-top box screen is kept open after power so its digit pad can be used.
        Activity box = press(open(appliances, remotes, "Set-top box"), R.id.iir_jidinghe_key_do_power, "40BF01FE");
        click(box, R.id.iir_jidinghe_key_do_123);
        // The digit grid lives in the latest dialog, and cell 4 is the digit 5.
        GridView digits = ShadowDialog.getLatestDialog().findViewById(R.id.dev_iir_jidinghe_to_do_nu_gv);
        // Taking the count before the tap makes the check read exactly the code the tap produced.
        int sent = home.irSocket.sent.size();
        clickRow(digits, 4);
        waitUntil("the set-top box's 5 sent", () -> home.irSocket.sent.size() > sent);
        assertEquals("40BF13EC", home.irSocket.sent.get(sent));
        box.finish();
        press(open(appliances, remotes, "IPTV box"), R.id.iir_dvd_key_do_vol_up, "6E910AF5").finish();
        press(open(appliances, remotes, "DVD player"), R.id.iir_dvd_key_do_play, "2DD20AF5").finish();
        press(open(appliances, remotes, "Amplifier"), R.id.iir_dvd_key_do_vol_up, "7A8509F6").finish();
    }

    @Test
    public void theTvNumberPadsOkKeySendsNothing() {
        homeWithIrSocket();
        home.ir.addLibraryRemote(home.irSocket, "TV", livingRoom(), 2, "bv100");
        Activity main = openMain();
        click(main, R.id.ly_ir_control);
        Activity appliances = next(main);
        ListView remotes = appliances.findViewById(R.id.lv_dev_list);
        waitUntil("the household appliances", () -> remotes.getAdapter() != null && remotes.getAdapter().getCount() == 2);
        Activity tv = open(appliances, remotes, "TV");
        click(tv, R.id.tv_remote_num);
        click(tv, R.id.tv_remote_ok);
        // The half-second idle gives any code time to reach the socket before the count is
        // checked.
        idle(java.time.Duration.ofMillis(500));
        assertEquals(0, home.irSocket.sent.size());
        assertFalse(tv.isFinishing());
    }

    @Test
    public void aCustomRemoteSendsTheKeysItLearnedAndRefusesTheOthers() {
        homeWithIrSocket();
        JSONObject dvd = home.ir.addCustomRemote(home.irSocket, "Old DVD", livingRoom(), 4);
        // Only key index 10 is learned, the one Play uses; Stop has nothing learned.
        home.ir.learn(dvd.getIntValue("deviceid"), 10, "9A650AF5");
        Activity main = openMain();
        click(main, R.id.ly_ir_control);
        Activity appliances = next(main);
        ListView remotes = appliances.findViewById(R.id.lv_dev_list);
        waitUntil("the household appliances", () -> remotes.getAdapter() != null && remotes.getAdapter().getCount() == 2);
        Activity screen = open(appliances, remotes, "Old DVD");

        click(screen, R.id.iir_dvd_key_do_stop);
        // An unlearned key only shows a toast and sends nothing, so the single code sent next is
        // Play's.
        assertEquals(string(R.string.iir_key_unlearn), toastText());
        click(screen, R.id.iir_dvd_key_do_play);
        waitUntil("the learned code sent", () -> home.irSocket.sent.size() == 1);
        assertEquals("9A650AF5", home.irSocket.sent.get(0));
    }

    @Test
    public void theAirConditionerShowsItsStateAndSendsTheChangeWithinItsTemperatures() {
        homeWithIrSocket();
        JSONObject air = home.ir.addLibraryRemote(home.irSocket, "Air conditioner", livingRoom(), 1, "ca2");
        // The screen shows this stored state on open: ctemp 13 displays as 29 (13 + 16), cmode 4
        // as mode name index 3, and cwind 2 as wind name index 2.
        DeviceService.setStates(air, "{\"cmode\":4,\"conoff\":0,\"ctemp\":13,\"cwind\":2}");
        Activity main = openMain();
        click(main, R.id.ly_ir_control);
        Activity appliances = next(main);
        ListView remotes = appliances.findViewById(R.id.lv_dev_list);
        waitUntil("the household appliances", () -> remotes.getAdapter() != null && remotes.getAdapter().getCount() == 2);
        Activity screen = open(appliances, remotes, "Air conditioner");
        assertEquals("29", text(screen, R.id.tv_temp_values));
        assertEquals(screen.getResources().getStringArray(R.array.iir_air_mode)[3], text(screen, R.id.tv_temp_cur_mode));
        assertEquals(screen.getResources().getStringArray(R.array.iir_air_wind)[2], text(screen, R.id.tv_temp_cur_windspeed));

        click(screen, R.id.iv_remote_temp_add);
        // address B2, key 2 (temperature), then mode 4 as it came, on (0), 30 degrees (14), fan 2
        waitUntil("the new temperature sent", () -> home.irSocket.sent.size() == 1);
        assertEquals("B24D02FD04000E02", home.irSocket.sent.get(0));
        assertEquals("30", text(screen, R.id.tv_temp_values));
        click(screen, R.id.iv_remote_temp_add);
        // At 30 the next tap only shows the too-high toast, and the shown value stays 30.
        assertEquals(string(R.string.tip_temp_too_hight), toastText());
        assertEquals("30", text(screen, R.id.tv_temp_values));
    }

    /**
     * The remote screen loads the remote's learned keys when it opens, behind a progress dialog; a
     * key can be pressed once they are in.
     */
    private static void waitForKeys(Activity screen) {
        // Reads the screen's private allKeyInfo field by reflection; it stays null until the keys
        // arrive.
        waitUntil("the remote's keys loaded", () -> ReflectionHelpers.getField(screen, "allKeyInfo") != null);
    }

    /**
     * Finds the list position by the device name of each item, and fails the test when no row
     * matches.
     */
    private static int row(ListView remotes, String name) {
        for (int i = 0; i < remotes.getAdapter().getCount(); i++) {
            if (name.equals(((SHDeviceInfoEntity) remotes.getAdapter().getItem(i)).getDevicename())) {
                return i;
            }
        }
        throw new AssertionError("no " + name + " in the list");
    }

    /** Opens the remote from the list, once it has loaded the remote's keys. */
    private static Activity open(Activity appliances, ListView remotes, String remote) {
        clickRow(remotes, row(remotes, remote));
        Activity screen = next(appliances);
        // The title check confirms that the row click opened this remote's screen.
        assertEquals(remote, text(screen, R.id.tv_title));
        waitForKeys(screen);
        return screen;
    }

    /** Presses the key and waits for the IR socket to send the code. */
    private Activity press(Activity screen, int key, String code) {
        // Counting first lets the check read the first code this click adds, even when earlier
        // screens sent codes.
        int sent = home.irSocket.sent.size();
        click(screen, key);
        waitUntil(text(screen, R.id.tv_title) + " to send its code", () -> home.irSocket.sent.size() > sent);
        assertEquals(code, home.irSocket.sent.get(sent));
        return screen;
    }
}
