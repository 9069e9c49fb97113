package com.syrora.smallhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrora.dorsavan.R;

import com.alibaba.fastjson.JSONObject;
import com.braletor.smallhost.service.server.SHSocketService;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app with the stand-in home, an IR socket (the home's IR blaster) already on its Wi-Fi and
 * in the demo room, as a user leaves it after adding the socket.
 */
@Config(shadows = ShadowReceiverContext.class)
public abstract class IrTestCase extends HomeTestCase {
    static {
        // Each screen gets its own context, as on Android (see ShadowReceiverContext).
        System.setProperty("robolectric.createActivityContexts", "true");
        // The household appliances screen (the remotes' list) asks the plug cloud too.
        if (System.getProperty("smallhost.plugcloud.url") == null) {
            System.setProperty("smallhost.plugcloud.url", "http://127.0.0.6");
        }
    }

    /** The IR socket as the host keeps it. */
    protected JSONObject socket;

    /** From the app's start with the saved login and host, the IR socket in the living room. */
    protected Activity openMainWithIrSocket() {
        homeWithIrSocket();
        return openMain();
    }

    /** The saved login and host; the IR socket on the home Wi-Fi, in the living room. */
    protected void homeWithIrSocket() {
        saveLoggedInAndLinked();
        socket = home.ir.join(home.irSocket);
        socket.put("devicename", "IR socket");
        socket.put("roomid", livingRoom());
    }

    protected int livingRoom() {
        return home.host.table("room").rows().get(0).getIntValue("roomid");
    }

    /** The screen the given one starts, once it has started one. */
    protected static Activity waitNext(Activity from) {
        waitUntil(from.getClass().getSimpleName() + " to open a screen",
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Taps a row of a list or grid, as a user would. */
    protected static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    /** The text of the app's progress dialog while it shows, or null. */
    protected static String progressText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.tv_dialog_tip) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.tv_dialog_tip)).getText().toString();
    }

    /** The IR socket's own screen (the IR hub), from the main screen's device control. */
    protected Activity openIrHub(Activity main) {
        click(main, R.id.ly_main_dev_control);
        Activity rooms = next(main);
        android.widget.ListView devices = rooms.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> devices.getCount() == 3);
        for (int i = 0; i < devices.getCount(); i++) {
            if (((com.syrora.smallhost.entity.SHDeviceInfoEntity) devices.getItemAtPosition(i)).getDev_type()
                    == home.irSocket.devType) {
                clickRow(devices, i);
            }
        }
        return waitNext(rooms);
    }

    /** Taps a view of the dialog on top. */
    protected static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!dialog.findViewById(id).performClick()) {
            throw new AssertionError("nothing handles a click on " + dialog.getContext().getResources().getResourceEntryName(id));
        }
    }

    /** How many dialogs the app has shown so far. */
    protected static int dialogsShown() {
        return ShadowDialog.getShownDialogs().size();
    }
}
