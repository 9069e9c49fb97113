package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;

import org.junit.Test;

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
        waitUntil("the household appliances", () -> remotes.getAdapter() != null && remotes.getAdapter().getCount() == 9);

        // address 88, key 0 (power), then the state: mode 0, off (1), 25 degrees (9), fan 0
        press(appliances, remotes, "Air conditioner", R.id.iv_remote_air_power, "887700FF00010900");
        press(appliances, remotes, "TV", R.id.iv_remote_power, "04FB01FE");
        press(appliances, remotes, "Set-top box", R.id.iir_jidinghe_key_do_power, "40BF01FE");
        press(appliances, remotes, "IPTV box", R.id.iir_dvd_key_do_vol_up, "6E910AF5");
        press(appliances, remotes, "DVD player", R.id.iir_dvd_key_do_play, "2DD20AF5");
        press(appliances, remotes, "Amplifier", R.id.iir_dvd_key_do_vol_up, "7A8509F6");
    }

    /** Opens the remote from the list, presses the key and waits for the IR socket to send the code. */
    private void press(Activity appliances, ListView remotes, String remote, int key, String code) {
        for (int i = 0; i < remotes.getAdapter().getCount(); i++) {
            if (remote.equals(((SHDeviceInfoEntity) remotes.getAdapter().getItem(i)).getDevicename())) {
                clickRow(remotes, i);
            }
        }
        Activity screen = next(appliances);
        assertEquals(remote, text(screen, R.id.tv_title));
        int sent = home.irSocket.sent.size();
        click(screen, key);
        waitUntil(remote + " to send its code", () -> home.irSocket.sent.size() > sent);
        assertEquals(code, home.irSocket.sent.get(sent));
        screen.finish();
    }
}
