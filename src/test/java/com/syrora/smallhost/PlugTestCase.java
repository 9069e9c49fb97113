package com.syrora.smallhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtetro.network.service.PreferenceUtils;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupDialogs;

import java.time.Duration;
import java.util.ArrayList;
import java.net.BindException;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import com.alibaba.fastjson.JSONObject;

import standin.PlugCloud;

/**
 * The app with the Wi-Fi IR plug's part of the stand-in home running too (its cloud, broker, IR
 * code library and the plug), the phone's Wi-Fi played by HomeWifi.
 */
@Config(shadows = HomeWifi.class)
public abstract class PlugTestCase extends HomeTestCase {

    /** Starts the plug's side of the home, waiting while another run on this machine holds its addresses. */
    @Before
    public void startPlugs() throws Exception {
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                home.startPlugs();
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * The phone on the home Wi-Fi, a network it knows, with the access point of the plug not yet
     * set up in reach.
     */
    protected void onHomeWifi() {
        onHomeWifi(true);
    }

    /** The phone on the home Wi-Fi; the unset plug's access point in reach or not. */
    protected void onHomeWifi(boolean plugInReach) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration known = new WifiConfiguration();
        known.SSID = "\"" + HOME_WIFI + "\"";
        known.BSSID = "02:00:00:00:00:01";
        int id = wifi.addNetwork(known);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(HOME_WIFI);
        shadowOf(info).setBSSID(known.BSSID);
        shadowOf(info).setNetworkId(id);
        shadowOf(wifi).setConnectionInfo(info);
        List<ScanResult> inReach = new ArrayList<ScanResult>();
        inReach.add(ShadowScanResult.newInstance(HOME_WIFI, known.BSSID, "[WPA2-PSK-CCMP][ESS]", -45, 2437));
        if (plugInReach) {
            inReach.add(ShadowScanResult.newInstance(home.plug.apSsid, home.plug.mac, "[ESS]", -40, 2412));
        }
        shadowOf(wifi).setScanResults(inReach);
    }

    /** The plug cloud's user token of this phone, as the app keeps it after its first call. */
    protected String appUserToken() {
        Context app = RuntimeEnvironment.getApplication();
        String token = PreferenceUtils.getUserToken(app);
        if (token == null) {
            token = home.plugCloud.newUser();
            app.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        } else if (!home.plugCloud.users.contains(token)) {
            home.plugCloud.users.add(token);
        }
        return token;
    }

    /** The plug set up on the home Wi-Fi by this phone's user, its owner. */
    protected void plugOwnedByApp() {
        String user = appUserToken();
        home.plug.stationSsid = HOME_WIFI;
        home.plug.mainAccount = user;
        home.plugCloud.authorise(user, home.plug.token, home.plug.name, PlugCloud.OWNER, HOME_WIFI);
    }

    /**
     * A TV (0xff9) or air conditioner (0xffa) remote on the plug, as the host keeps it after the
     * plug's owner added it (IRAddRemoteFragment), in the room "Lounge".
     */
    protected void remoteOnPlug(String name, int devType, String remoteId, String owner) {
        JSONObject states = new JSONObject();
        states.put("remoteid", remoteId);
        states.put("plug_token", home.plug.token);
        states.put("user_token", owner);
        states.put("is_share", true);
        states.put("share_remote_id", home.plugCloud.devices.get(home.plug.token).remoteId);
        states.put("wifi_name", HOME_WIFI);
        JSONObject lounge = home.host.table("room").rows().stream().filter(r -> "Lounge".equals(r.getString("roomname")))
                .findFirst().orElse(null);
        home.addDevice(name, devType, lounge != null ? lounge.getIntValue("roomid") : home.addRoom("Lounge", 2),
                states.toJSONString());
    }

    /** From the settings screen: devices, add, smart household, the IR plug's tip, its search. */
    protected static Activity openPairing(Activity settings) {
        click(settings, R.id.fl_setting_dev);
        Activity devices = next(settings);
        click(devices, R.id.ly_tap_right);
        Activity add = next(devices);
        click(add, R.id.dev_intelligent_household);
        idle(Duration.ofMillis(100));
        click(add, R.id.add_dev_ir);
        Activity tip = next(add);
        idle(Duration.ofMillis(100));
        click(tip, R.id.btn_dev_next);
        return next(tip);
    }

    /** From the app's start: the screen of the plug this phone owns (devices not in a room, its row). */
    protected Activity openPlugScreen() {
        Activity main = openMainOnHost();
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_dev);
        Activity devices = next(settings);
        ((ViewGroup) devices.findViewById(R.id.top_s_dev_bar)).getChildAt(1).performClick();
        waitUntil("the plug in the list", () -> rowOf((ListView) devices.findViewById(R.id.lv_dev_list), R.id.tv_dev_name, home.plug.name) >= 0);
        ListView list = (ListView) devices.findViewById(R.id.lv_dev_list);
        clickRow(list, rowOf(list, R.id.tv_dev_name, home.plug.name));
        Activity plug = next(devices);
        idle(Duration.ofMillis(100));
        return plug;
    }

    /** The position of the row showing the given text, or -1. */
    protected static int rowOf(AdapterView<?> list, int textId, String text) {
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView view = row == null ? null : (TextView) row.findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the row showing the text in the list of the shown screen, then taps it. */
    protected static void tapRow(Activity activity, int listId, int textId, String text) {
        waitUntil(text + " in the list", () -> rowOf((AdapterView<?>) shownFragment(activity).findViewById(listId), textId, text) >= 0);
        AdapterView<?> list = (AdapterView<?>) shownFragment(activity).findViewById(listId);
        clickRow(list, rowOf(list, textId, text));
        idle(Duration.ofMillis(100));
    }

    /**
     * Waits until the app has the plug's answer to each request it sent by MQTT (it then leaves the
     * answer's topic), then lets a moment pass as between two taps.
     */
    protected void answered() {
        waitUntil("the app has the plug's answers", () -> home.broker.left.stream().filter(t -> t.contains("/response/")).count()
                >= home.plug.received.stream().filter(r -> "mqtt".equals(r.getString("via"))).count());
        long until = System.currentTimeMillis() + 100;
        waitUntil("a moment", () -> System.currentTimeMillis() >= until);
    }

    /**
     * Taps the row of the appliance (IRManageControlFragment's list) until what should follow has
     * followed: the list only acts once it knows who may use which plug, and asks to wait till then.
     */
    protected static void tapAppliance(Activity appliances, String name, java.util.function.BooleanSupplier followed) {
        waitUntil(name + " opened", () -> {
            if (followed.getAsBoolean()) {
                return true;
            }
            tapRow(appliances, R.id.lv_dev_list, R.id.tv_dev_name, name);
            long until = System.currentTimeMillis() + 300;
            waitUntil("a moment", () -> followed.getAsBoolean() || System.currentTimeMillis() >= until);
            return followed.getAsBoolean();
        });
    }

    /** Taps the row at the given position of a list, as a user would. */
    protected static void clickRow(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        if (!list.performItemClick(row, position, list.getAdapter().getItemId(position))) {
            throw new AssertionError("nothing handles a tap on row " + position);
        }
    }

    /** The row texts of a list. */
    protected static String rows(ListView list, int textId) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row == null ? null : (TextView) row.findViewById(textId);
            if (name != null) {
                text.append(name.getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** The dialog the app shows last (its shared popup). */
    protected static View popup() {
        PopupWindow popup = PopupDialogs.popup;
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no dialog is shown");
        }
        return popup.getContentView();
    }
}
