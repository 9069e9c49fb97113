/*
 * Covers remotes taken from the code library in two ways. One is searching by brand name and
 * downloading the chosen model's code file. The other is picking a type and brand, feeding a real
 * remote's code through the IR socket to list the matching models, then testing one and adding it.
 * Each test opens the IR hub and drives the screen that one of its buttons opens. One test removes
 * a code file from the IR server first, to check the failure toast and the delete request the app
 * then sends to the host.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.entity.DevBrandFileIirEntity;
import com.syrora.smallhost.entity.IirBrandnameWithLinkEntity;

import java.time.Duration;

import org.junit.Test;

/** Remotes from the IR code library: found by name, or matched by a key of the real remote. */
public class IrLibraryTest extends IrTestCase {

    @Test
    public void aRemoteFoundByNameGetsItsCodeFile() {
        Activity hub = openIrHub(openMainWithIrSocket());
        click(hub, R.id.dev_iir_search_ll);
        Activity search = next(hub);
        type(search, R.id.dev_iir_et, "Novatel");
        click(search, R.id.dev_iir_tv);
        ListView found = search.findViewById(R.id.dev_iir_lv);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Novatel", ((DevBrandFileIirEntity) found.getAdapter().getItem(0)).getDevProduct());
        clickRow(found, 0);
        clickInDialog(R.id.dev_iir_lookfor_dialog_load_ok);
        // The idle gives the naming field time to appear after the load dialog is confirmed.
        idle(Duration.ofMillis(100));
        type(search, R.id.dev_iir_learn_add_dev_na, "Bedroom TV");
        click(search, R.id.ly_tap_right);
        waitUntil("the code file downloaded", () -> string(R.string.iir_loading_ok).equals(toastText()));
        JSONObject remote = device("Bedroom TV");
        assertEquals(0xff3, remote.getIntValue("dev_type"));
        // The remote's extreadd is the IR socket's MAC, which ties the remote to that socket.
        assertEquals(home.irSocket.mac, remote.getString("extreadd"));
        // After a good download the search list comes back, so the screen stays usable for another
        // search.
        waitUntil("back to the search", () -> search.findViewById(R.id.dev_iir_lv) != null);
    }

    @Test
    public void aCodeFileTheServerLacksIsReportedAndTheRemotesCodesDropped() {
        // Removing this path makes the code file download fail, while the remote itself is still
        // created, as the lookup below shows.
        home.irServer.codeFiles.remove("2/codes/nt1.txt");
        Activity hub = openIrHub(openMainWithIrSocket());
        click(hub, R.id.dev_iir_search_ll);
        Activity search = next(hub);
        type(search, R.id.dev_iir_et, "Novatel");
        click(search, R.id.dev_iir_tv);
        clickRow((ListView) search.findViewById(R.id.dev_iir_lv), 0);
        clickInDialog(R.id.dev_iir_lookfor_dialog_load_ok);
        idle(Duration.ofMillis(100));
        type(search, R.id.dev_iir_learn_add_dev_na, "Bedroom TV");
        click(search, R.id.ly_tap_right);
        waitUntil("the failed download reported", () -> string(R.string.iir_loading_file).equals(toastText()));
        int remote = device("Bedroom TV").getIntValue("deviceid");
        // The wait matches the command, the device id, delcontrol 2 and a key number naming the
        // file, so an unrelated delete sent to the host does not satisfy it.
        waitUntil("the host told to drop the remote's code file", () -> home.host.received.stream().anyMatch(
                request -> "delete".equals(request.getString("command")) && request.getIntValue("deviceid") == remote
                        && request.getIntValue("delcontrol") == 2 && request.getString("keynum").contains("nt1")));
        // Unlike a good download, the search list is not shown again.
        assertEquals(null, search.findViewById(R.id.dev_iir_lv));
    }

    @Test
    public void aKeyOfTheRealRemoteFindsItsModelToTestAndAdd() {
        Activity hub = openIrHub(openMainWithIrSocket());
        click(hub, R.id.dev_iir_lookfor_ll);
        Activity pair = next(hub);
        GridView types = pair.findViewById(R.id.dev_iir_link_type_gv);
        assertEquals(string(R.string.dev_iir_link_title), text(pair, R.id.tv_title));
        clickRow(types, 1);
        idle(Duration.ofMillis(100));
        ListView brands = pair.findViewById(R.id.listview);
        assertEquals("Brightview", ((IirBrandnameWithLinkEntity) brands.getAdapter().getItem(0)).getNa());
        // Counting dialogs before the brand tap lets the wait detect the two new ones the tap
        // opens, whatever was shown earlier.
        int shown = dialogsShown();
        clickRow(brands, 0);
        waitUntil("the app to wait for a key", () -> dialogsShown() == shown + 2);

        // The code is fed in only after those dialogs show the app waiting for a key.
        home.irSocket.receiveRemote("20DF01FE");
        waitUntil("the models that match", () -> pair.findViewById(R.id.dev_iir_lv) != null);
        ListView models = pair.findViewById(R.id.dev_iir_lv);
        assertEquals(2, models.getAdapter().getCount());
        DevBrandFileIirEntity best = (DevBrandFileIirEntity) models.getAdapter().getItem(0);
        assertEquals("BV-200", best.getM_code());
        models.getAdapter().getView(0, null, models).findViewById(R.id.iir_pro_tet).performClick();
        // The row's test button makes the IR socket send the same code that was received.
        waitUntil("the IR socket to send the model's test code", () -> home.irSocket.sent.contains("20DF01FE"));

        clickRow(models, 0);
        idle(Duration.ofMillis(100));
        // The prefilled name is entry 2 of the type-name array, one past type cell 1, and the
        // added remote is looked up by it.
        String tv = pair.getResources().getStringArray(R.array.dev_iir_pro_to_na)[2];
        assertEquals(tv, text(pair, R.id.dev_iir_learn_add_dev_na));
        click(pair, R.id.ly_tap_right);
        waitUntil("the remote added with its code file", pair::isFinishing);
        assertEquals(0xff3, device(tv).getIntValue("dev_type"));
    }
}
