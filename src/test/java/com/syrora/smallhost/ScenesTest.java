package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_SceneControlActivity;
import com.syrora.smallhost.activity.dev.control.linkage.DevMideaAir15OptLinkActivity;
import com.syrora.smallhost.activity.dev.control.linkage.IirDevLinkOptTvActivity;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.fragment.SceneManageFragment;
import com.syrora.smallhost.fragment.SceneModifyFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Home;

/** Scenes: run, add / rename / delete, the devices a scene switches. */
public class ScenesTest extends HomeTestCase {

    @Test
    public void runningASceneSwitchesItsDevices() {
        Activity main = openMainOnHost();
        JSONObject light = device(home, "Ceiling light");
        int evening = home.addScene("Evening", 3);
        home.addSceneDevice(evening, light, 0xf0, "{\"power\":\"off\"}");

        click(main, R.id.ly_main_scene_control);
        Activity scenes = next(main);
        assertEquals(S_SceneControlActivity.class, scenes.getClass());
        AdapterView<?> grid = scenes.findViewById(R.id.gv_scene_manage);
        waitUntil("the scenes", () -> grid.getCount() == 3);
        clickItem(grid, 2);
        waitUntil("the light on", () -> "on".equals(JSONObject.parseObject(state(home, light)).getString("power")));
        assertEquals("off", JSONObject.parseObject(state(home, device(home, "Socket"))).getString("power"));
        waitUntil("the started message", () -> ("Evening " + string(R.string.start_to)).equals(toastText()));
    }

    @Test
    public void scenesAreAddedRenamedAndDeleted() {
        Activity main = openMainOnHost();
        home.addScene("Evening", 3);
        FragmentActivity manage = openSceneList(main);
        AdapterView<?> grid = manage.findViewById(R.id.gv_room_manage);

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

    @Test
    public void aSceneGetsDevicesThatAreSwitchedAndRemoved() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        Activity settings = openSceneSettings(main, 2);
        click(settings, R.id.link_with_dev);
        Activity devices = next(settings);
        ListView rows = devices.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> rows.getCount() == 2);

        tap(rows, "Ceiling light", R.id.iv_scene_select);
        waitUntil("the light in the scene", () -> shows(rows, "Ceiling light", R.drawable.s_scene_select));
        tap(rows, "Socket", R.id.iv_scene_select);
        waitUntil("the socket in the scene", () -> shows(rows, "Socket", R.drawable.s_scene_select));
        assertEquals(2, binds(evening).size());
        assertEquals(0xf1, binds(evening).get(0).getIntValue("controltype"));
        tap(rows, "Ceiling light", R.id.cb_dev_state);
        waitUntil("the light switched on", () -> binds(evening).get(0).getIntValue("controltype") == 0xf0);
        assertEquals("on", JSONObject.parseObject(binds(evening).get(0).getString("states")).getString("power"));
        waitUntil("the done message", () -> string(R.string.tip_operate_succeed).equals(toastText()));
        tap(rows, "Socket", R.id.iv_scene_select);
        waitUntil("the socket out of the scene", () -> shows(rows, "Socket", R.drawable.s_scene_unselect));
        assertEquals(1, binds(evening).size());

        click(devices, R.id.return_tv);
        backTo(settings, devices);
        ListView scene = settings.findViewById(R.id.lv_dev_list);
        waitUntil("the scene's devices", () -> scene.getCount() == 1);
        assertEquals("Ceiling light", ((TextView) row(scene, "Ceiling light").findViewById(R.id.tv_dev_name)).getText().toString());
    }

    @Test
    public void aSceneSetsASecurityMode() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        Activity settings = openSceneSettings(main, 2);
        click(settings, R.id.fl_select_security);
        idle(Duration.ofMillis(50));
        AdapterView<?> modes = settings.findViewById(R.id.gv_room_type);
        assertEquals(string(R.string.go_out), modes.getItemAtPosition(1));
        clickItem(modes, 1);
        waitUntil("the mode in the scene", () -> binds(evening).size() == 1);
        assertEquals(0xffe7, binds(evening).get(0).getIntValue("controltype"));
        assertEquals(2, binds(evening).get(0).getIntValue("deviceid"));
        waitUntil("the mode chosen", () -> modeShown(modes, 1));
        clickItem(modes, 1);
        waitUntil("the mode out of the scene", () -> binds(evening).isEmpty());
        waitUntil("the mode not chosen", () -> !modeShown(modes, 1));
    }

    @Test
    public void aSceneGetsAndLosesALinkageGroup() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        JSONObject group = new JSONObject();
        group.put("linkagename", "Close up");
        group.put("linkconditiontype", 3);
        group.put("isoff", 1);
        int closeUp = home.host.table("linkage").add(group).getIntValue("linkageid");
        Activity settings = openSceneSettings(main, 2);
        click(settings, R.id.fl_select_comb);
        idle(Duration.ofMillis(50));
        AdapterView<?> groups = settings.findViewById(R.id.gv_room_type);
        waitUntil("the linkage groups", () -> groups.getCount() == 1);
        clickItem(groups, 0);
        waitUntil("the group in the scene", () -> binds(evening).size() == 1);
        assertEquals(0xffff, binds(evening).get(0).getIntValue("controltype"));
        assertEquals(closeUp, binds(evening).get(0).getIntValue("deviceid"));
        waitUntil("the group chosen", () -> modeShown(groups, 0));
        clickItem(groups, 0);
        waitUntil("the group out of the scene", () -> binds(evening).isEmpty());
        waitUntil("the group not chosen", () -> !modeShown(groups, 0));
    }

    @Test
    public void aSceneRecordsATvRemoteKey() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        JSONObject tv = home.addDevice("TV remote", 0xff3, 1, "{\"ipaddr\":\"127.0.0.3\"}");
        Activity devices = openSceneDevices(main, 2);
        ListView rows = devices.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> rows.getCount() == 3);

        tap(rows, "TV remote", R.id.ly_linkage_more);
        Activity remote = next(devices);
        assertEquals(IirDevLinkOptTvActivity.class, remote.getClass());
        click(remote, R.id.tv_remote_vol_add);
        click(remote, R.id.iv_tap_right);
        backTo(devices, remote);
        assertEquals("Volume +", text(row(rows, "TV remote"), R.id.tv_dev_state_name));
        tap(rows, "TV remote", R.id.iv_scene_select);
        waitUntil("the key in the scene", () -> binds(evening).size() == 1);
        JSONObject bind = binds(evening).get(0);
        assertEquals(tv.getIntValue("deviceid"), bind.getIntValue("deviceid"));
        assertEquals(0xffe1, bind.getIntValue("controltype"));
        JSONObject key = JSONObject.parseObject(bind.getString("states"));
        assertEquals("127.0.0.3", key.getString("ipaddr"));
        assertEquals(3, key.getIntValue("cwinddir"));
        assertEquals((int) GlobalConstant.irTvKeyValueLink.get(3), key.getIntValue("ckey"));
    }

    @Test
    public void aSceneRecordsAnAirConditionerSetting() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        JSONObject ac = home.addDevice("Air conditioner", 0xfe7, 1,
                "{\"power\":\"off\",\"temp\":26,\"mode\":\"mode_hot\",\"wind_mode\":\"wind_height\"}");
        Activity devices = openSceneDevices(main, 2);
        ListView rows = devices.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> rows.getCount() == 3);

        tap(rows, "Air conditioner", R.id.ly_linkage_more);
        Activity remote = next(devices);
        assertEquals(DevMideaAir15OptLinkActivity.class, remote.getClass());
        click(remote, R.id.iv_remote_air_power);
        click(remote, R.id.iv_remote_air_mode);
        click(remote, R.id.iv_remote_temp_sub);
        click(remote, R.id.iv_remote_temp_sub);
        click(remote, R.id.ly_tap_right);
        backTo(devices, remote);
        tap(rows, "Air conditioner", R.id.iv_scene_select);
        waitUntil("the setting in the scene", () -> binds(evening).size() == 1);
        JSONObject bind = binds(evening).get(0);
        assertEquals(ac.getIntValue("deviceid"), bind.getIntValue("deviceid"));
        assertEquals(0xffd6, bind.getIntValue("controltype"));
        JSONObject setting = JSONObject.parseObject(bind.getString("states"));
        assertEquals("on", setting.getString("power"));
        assertEquals("mode_cool", setting.getString("mode"));
        assertEquals(24, setting.getIntValue("temp"));
        assertEquals("off", JSONObject.parseObject(state(home, ac)).getString("power"));
    }

    /** From the main screen to the device choice of the scene at the position. */
    Activity openSceneDevices(Activity main, int position) {
        Activity settings = openSceneSettings(main, position);
        click(settings, R.id.link_with_dev);
        return next(settings);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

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

    List<JSONObject> binds(int sceneId) {
        List<JSONObject> binds = new ArrayList<JSONObject>();
        for (JSONObject bind : home.host.table("scenebind").rows()) {
            if (bind.getIntValue("sceneid") == sceneId) {
                binds.add(bind);
            }
        }
        return binds;
    }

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

    static JSONObject device(Home home, String name) {
        for (JSONObject device : home.host.table("device").rows()) {
            if (name.equals(device.getString("devicename"))) {
                return device;
            }
        }
        throw new AssertionError("no device " + name);
    }

    /** The device's states as the host holds them now. */
    static String state(Home home, JSONObject device) {
        return home.host.table("device").find(device.getIntValue("deviceid")).getString("states");
    }

    static void clickItem(AdapterView<?> list, int position) {
        idle(Duration.ofMillis(50));
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
    }
}
