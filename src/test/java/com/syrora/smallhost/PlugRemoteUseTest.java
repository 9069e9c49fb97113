/*
 * Opens the appliances screen with a TV remote and an air conditioner remote already stored on the
 * host for the owned plug. It presses keys on each remote and checks that the plug receives
 * exactly the IR code the code library holds for that remote and key type. Each remote's data is
 * fetched on first use, so the first power tap is followed by a wait on the local database before
 * press is used. press ties one tap to one new entry in the plug's sent list and waits for the
 * MQTT answers before the next tap.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixtetro.database.DataBaseManager;
import com.syrora.dorsavan.R;

import org.junit.Test;

/**
 * Using the remotes on a plug from the main screen's household appliances tile
 * (IRManageControlFragment, IRcontrolTVFragment, IRcontrolAirFragment): each key goes to the plug
 * as its IR code.
 */
public class PlugRemoteUseTest extends PlugTestCase {

    @Test
    public void theKeysOfTheTvAndAirConditionerRemotesReachThePlug() {
        plugOwnedByApp();
        // Both remotes belong to the plug's main account, the user this phone set as owner.
        remoteOnPlug("Bedroom TV", 0xff9, "1001", home.plug.mainAccount);
        remoteOnPlug("Bedroom AC", 0xffa, "2003", home.plug.mainAccount);
        Activity main = openMainOnHost();
        click(main, R.id.ly_ir_control);
        Activity appliances = next(main);

        // The remote counts as opened once its power key is on the shown fragment; tapAppliance
        // taps the row again until then.
        tapAppliance(appliances, "Bedroom TV", () -> shownFragment(appliances).findViewById(R.id.iv_remote_power) != null);
        assertEquals("Bedroom TV", text(shownFragment(appliances), R.id.tv_title));
        click(shownFragment(appliances), R.id.iv_remote_power);
        // The first power tap only reports that the remote's data is being fetched; the checked
        // key presses start once the database holds remote 1001.
        assertEquals(string(R.string.teleoperation_out_to_dataing), toastText());
        waitUntil("the TV's remote downloaded", () -> DataBaseManager.getInstance().getRemoteById("1001") != null);
        press(appliances, R.id.iv_remote_power, "1001", 800);
        press(appliances, R.id.tv_remote_vol_add, "1001", 809);
        press(appliances, R.id.tv_remote_num_2, "1001", 2);

        // The left tab returns to the appliance list before the second remote is picked.
        click(shownFragment(appliances), R.id.lv_left_tab);
        tapAppliance(appliances, "Bedroom AC", () -> shownFragment(appliances).findViewById(R.id.iv_remote_air_power) != null);
        click(shownFragment(appliances), R.id.iv_remote_air_power);
        waitUntil("the air conditioner's remote downloaded", () -> DataBaseManager.getInstance().getRemoteById("2003") != null);
        press(appliances, R.id.iv_remote_air_power, "2003", 800);
        press(appliances, R.id.iv_remote_temp_add, "2003", 811);
        assertEquals("27", text(shownFragment(appliances), R.id.tv_temp_values));
    }

    /** Presses a key and waits for the plug to send its code. */
    private void press(Activity screen, int key, String remote, int keyType) {
        // The plug's sent list should grow by one with this tap. With three codes sent before,
        // sent is 4, the wait below expects a size of 4 and the check reads entry 3.
        int sent = home.plug.irSent.size() + 1;
        click(shownFragment(screen), key);
        waitUntil("the plug sent key " + keyType, () -> home.plug.irSent.size() == sent);
        // Waits for the answers to the MQTT requests, so the next tap starts only after this
        // exchange is done.
        answered();
        // The bytes sent must equal the library's code for the same remote id and key type.
        assertArrayEquals(home.irLibrary.code(remote, keyType), home.plug.irSent.get(sent - 1).code);
    }
}
