package com.syrora.smallhost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupDialogs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

/** Scenes from the app's start: the ways to their screens and what the stand-in host then holds. */
public abstract class SceneTestCase extends HomeTestCase {

    /** From the main screen to the device choice of the scene at the position. */
    Activity openSceneDevices(Activity main, int position) {
        Activity settings = openSceneSettings(main, position);
        click(settings, R.id.link_with_dev);
        return next(settings);
    }

    /** Whether the tile at the position (a security mode, a linkage group) shows as chosen. */
    static boolean modeShown(AdapterView<?> grid, int position) {
        TextView tile = grid.getChildAt(position).findViewById(R.id.tv_dev_room_modify);
        return shadowOf(tile.getBackground()).getCreatedFromResId() == R.drawable.bg_s_corner_green;
    }

    /** From the main screen: Settings, Scenes, the scene at the position, "Choose devices". */
    Activity openSceneSettings(Activity main, int position) {
        FragmentActivity manage = openSceneList(main);
        clickItem(manage.findViewById(R.id.gv_room_manage), position);
        PopupDialogs.popup.getContentView().findViewById(R.id.tv_dialog_start_or_stop).performClick();
        waitUntil("the scene settings", () -> shadowOf(manage).peekNextStartedActivity() != null);
        Activity settings = next(manage);
        waitUntil("the rooms", () -> settings.findViewById(R.id.ly_dev_show).isShown());
        return settings;
    }

    /** From the main screen: Settings, Scenes; the scene list, loaded. */
    FragmentActivity openSceneList(Activity main) {
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_scene);
        FragmentActivity manage = (FragmentActivity) next(settings);
        AdapterView<?> grid = manage.findViewById(R.id.gv_room_manage);
        int count = home.host.table("scene").rows().size();
        waitUntil("the scenes", () -> grid.getCount() == count);
        return manage;
    }

    /** What the host holds for the scene: its devices, linkage groups and security mode. */
    List<JSONObject> binds(int sceneId) {
        List<JSONObject> binds = new ArrayList<JSONObject>();
        for (JSONObject bind : home.host.table("scenebind").rows()) {
            if (bind.getIntValue("sceneid") == sceneId) {
                binds.add(bind);
            }
        }
        return binds;
    }

    /** Taps a view in the named row (and forgets the last message shown). */
    static void tap(ListView list, String name, int id) {
        ShadowToast.reset();
        row(list, name).findViewById(id).performClick();
    }

    /** Whether the row's "in the scene" mark shows the given picture. */
    static boolean shows(ListView list, String name, int drawable) {
        ImageView mark = row(list, name).findViewById(R.id.iv_scene_select);
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** The shown row of a list whose name is the given one. */
    static View row(ListView list, String name) {
        idle(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_dev_name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The screen closed; the one that started it gets its result, as Android does. */
    static void backTo(Activity caller, Activity closed) {
        assertTrue(closed.isFinishing());
        shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                shadowOf(closed).getResultIntent());
        idle(Duration.ofMillis(50));
    }

    JSONObject scene(int id) {
        return home.host.table("scene").find(id);
    }

    /** The fragment shown on top in a manage screen. */
    static Fragment top(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fl_s_base);
    }

    static void click(Fragment fragment, int id) {
        if (!fragment.getView().findViewById(id).performClick()) {
            throw new AssertionError("nothing handles a click on " + fragment.getResources().getResourceEntryName(id));
        }
    }

    static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    /** The device's states as the host holds them now. */
    String state(JSONObject device) {
        return home.host.table("device").find(device.getIntValue("deviceid")).getString("states");
    }

    static void clickItem(AdapterView<?> list, int position) {
        idle(Duration.ofMillis(50));
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
    }
}
