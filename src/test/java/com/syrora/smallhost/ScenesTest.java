package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_SceneControlActivity;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.fragment.SceneManageFragment;
import com.syrora.smallhost.fragment.SceneModifyFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Scenes: run, add / rename / delete, the devices a scene switches. */
public class ScenesTest extends HomeTestCase {

    @Test
    public void runningASceneSwitchesItsDevices() {
        Activity main = openMainOnHost();
        JSONObject light = device("Ceiling light");
        int evening = home.addScene("Evening", 3);
        home.addSceneDevice(evening, light, 0xf0, "{\"power\":\"off\"}");

        click(main, R.id.ly_main_scene_control);
        Activity scenes = next(main);
        assertEquals(S_SceneControlActivity.class, scenes.getClass());
        AdapterView<?> grid = scenes.findViewById(R.id.gv_scene_manage);
        waitUntil("the scenes", () -> grid.getCount() == 3);
        clickItem(grid, 2);
        waitUntil("the light on", () -> state(light).contains("\"on\""));
        waitUntil("the started message", () -> ("Evening " + string(R.string.start_to)).equals(toastText()));
    }

    @Test
    public void scenesAreAddedRenamedAndDeleted() {
        Activity main = openMainOnHost();
        home.addScene("Evening", 3);
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_scene);
        FragmentActivity manage = (FragmentActivity) next(settings);
        AdapterView<?> grid = manage.findViewById(R.id.gv_room_manage);
        waitUntil("the scenes", () -> grid.getCount() == 3);

        click(top(manage), R.id.ly_tap_right);
        waitUntil("the new-scene screen", () -> top(manage) instanceof SceneModifyFragment);
        type(top(manage), R.id.etv_room_name, "Evening");
        click(top(manage), R.id.ly_tap_right);
        waitUntil("the taken-name message", () -> string(R.string.tip_name_same).equals(toastText()));
        type(top(manage), R.id.etv_room_name, "Reading");
        click(top(manage), R.id.ly_tap_right);
        waitUntil("the added message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
        waitUntil("the scene list", () -> top(manage) instanceof SceneManageFragment && grid.getCount() == 4);
        assertEquals("Reading", scene(3).getString("scenename"));

        clickItem(grid, 3);
        PopupDialogs.popup.getContentView().findViewById(R.id.tv_dialog_modify).performClick();
        waitUntil("the edit screen", () -> top(manage) instanceof SceneModifyFragment);
        type(top(manage), R.id.etv_room_name, "Reading lamp");
        click(top(manage), R.id.ly_tap_right);
        waitUntil("the new name", () -> "Reading lamp".equals(scene(3).getString("scenename")));
        waitUntil("the new name shown", () -> top(manage) instanceof SceneManageFragment
                && "Reading lamp".equals(((SHSceneInfoEntity) grid.getItemAtPosition(3)).getScenename()));

        clickItem(grid, 3);
        PopupDialogs.popup.getContentView().findViewById(R.id.tv_dialog_delete).performClick();
        waitUntil("the scene gone", () -> grid.getCount() == 3);
        assertEquals(null, scene(3));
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

    JSONObject device(String name) {
        for (JSONObject device : home.host.table("device").rows()) {
            if (name.equals(device.getString("devicename"))) {
                return device;
            }
        }
        throw new AssertionError("no device " + name);
    }

    String state(JSONObject device) {
        return home.host.table("device").find(device.getIntValue("deviceid")).getString("states");
    }

    static void clickItem(AdapterView<?> list, int position) {
        idle(java.time.Duration.ofMillis(50));
        android.view.View item = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
    }
}
