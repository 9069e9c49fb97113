package com.syrora.smallhost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.braletor.smallhost.service.server.SHSocketService;
import com.mediatek.demo.smartconnection.JniLoader;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.WelcomeActivity;
import com.syrora.smallhost.entity.HostManageEntity;
import com.syrora.smallhost.utils.CacheHelper;
import com.syrora.smallhost.utils.UserDao;
import com.syrora.smallhost.utils.UserInfoDbHelper;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import standin.Home;

/**
 * The app under Robolectric with the stand-in home on loopback: permissions granted as a user
 * would, helpers to wait for the app's threads and to read and drive the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestCase {
    protected Home home;

    @Before
    public void startHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        services.clear();
        home = startWhenFree();
    }

    /** Starts the stand-in home, waiting while another run on this machine holds its addresses. */
    private static Home startWhenFree() throws Exception {
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                return Home.start();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Stops the stand-in home before closing the app's links: a link the app reopens as they close
     * then finds no home (one reopened to this home would still seem up when the next test starts).
     */
    @After
    public void stopHome() {
        home.stop();
        SHSocketService.stopReconnect = true;
        SHSocketService.closeNative();
        SHSocketService.closeRemote();
        // The app's smart connection (native, stopped by the app 5 s after it began) ends with the
        // app, as it would with its process, so that it sets up no device of the next test's home.
        if (JniLoader.loadLibrary()) {
            new JniLoader().StopSmartConnection();
        }
    }

    /**
     * Runs the app's main looper until done or 20 s, its clock going no faster than real time (the
     * stand-in answers on other threads).
     */
    protected static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper for the given time and, as Android would, delivers the services the app
     * started (one instance per service class, created at its first start).
     */
    protected static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Intent start;
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(start.getComponent().getClassName());
                Service service = services.get(type);
                if (service == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> serviceType = (Class<? extends Service>) type;
                    service = Robolectric.buildService(serviceType, start).create().get();
                    services.put(type, service);
                }
                service.onStartCommand(start, 0, services.size());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();

    /** Starts the app as the launcher does and returns the screen the splash opens after 3 s. */
    protected static Activity startApp() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(Duration.ofSeconds(3));
        return next(welcome);
    }

    /** The Wi-Fi network the phone is on, the one the stand-in host is on. */
    protected static final String HOME_WIFI = Home.HOME_WIFI;

    /**
     * The app's state after the user logged in with the demo account and linked the demo host on
     * the home Wi-Fi (as S_LoginActivity and LinkHostFragment save it), the phone on that Wi-Fi.
     */
    protected void saveLoggedInAndLinked() {
        home.seedDemo();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(HOME_WIFI);
        shadowOf(wifi).setConnectionInfo(info);
        new UserDao(RuntimeEnvironment.getApplication(), UserInfoDbHelper.databaseName, null,
                UserInfoDbHelper.databaseVersion).saveUser(Home.DEMO_ACCOUNT, Home.DEMO_PASSWORD, 1);
        RuntimeEnvironment.getApplication().getSharedPreferences("com.syrora.dorsavan_userinfo", Context.MODE_PRIVATE)
                .edit().putString("curUserName", Home.DEMO_ACCOUNT).putString("curUserPassword", Home.DEMO_PASSWORD)
                .putString("cur_sh_hostname", home.host.gatename).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("systemSet", Context.MODE_PRIVATE).edit()
                .putBoolean("isAutoLogin", true).commit();
        HashMap<String, Object> last = new HashMap<String, Object>();
        last.put("mac", home.host.mac);
        last.put("login_type", 1);
        CacheHelper cache = CacheHelper.get(RuntimeEnvironment.getApplication());
        cache.put("com.syrora.dorsavan_sh_last_login_info" + Home.DEMO_ACCOUNT, last);
        HostManageEntity host = new HostManageEntity();
        host.setMac(home.host.mac);
        host.setGatename(home.host.gatename);
        host.setWifissid(HOME_WIFI);
        host.setServer_ip(home.host.ip);
        host.setServer_port(home.host.port());
        host.setPassword(home.host.password);
        host.setConnecttime(System.currentTimeMillis());
        ArrayList<HostManageEntity> history = new ArrayList<HostManageEntity>();
        history.add(host);
        cache.put("com.syrora.minihostsh_login_history", history);
    }

    /** From the app's start with the saved login and host: the main screen, linked to the host. */
    protected Activity openMainOnHost() {
        saveLoggedInAndLinked();
        return openMain();
    }

    /**
     * The app's start with a login and host saved before: the main screen, linked to the host, once
     * it has loaded what it asks for (as a user waits for it before going on).
     */
    protected Activity openMain() {
        Activity main = startApp();
        waitUntil("the link to the host", SHSocketService::isNativeConnected);
        settle();
        return main;
    }

    /**
     * Runs the app until neither the relay nor the host has been sent anything for 1.5 s: longer than
     * the 1 s the app's readers wait before reading a new link, so the answers to what was sent are
     * read (and what they start is sent) before a test goes on.
     */
    protected void settle() {
        waitForQuiet("the app to settle", () -> home.relay.received.size() + home.host.received.size(), 1500);
    }

    /** How many broadcasts of the action the app has sent so far. */
    protected static long broadcasts(String action) {
        while (true) {
            try {
                return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                        .filter(intent -> action.equals(intent.getAction())).count();
            } catch (ConcurrentModificationException e) {
                // One of the app's threads sent one as they were counted: count again.
            }
        }
    }

    /** Runs the app until the count has not changed for the given time; returns it then. */
    protected static long waitForQuiet(String what, LongSupplier count, long quietMillis) {
        long[] seen = { count.getAsLong(), System.currentTimeMillis() };
        waitUntil(what, () -> {
            long now = count.getAsLong();
            if (now != seen[0]) {
                seen[0] = now;
                seen[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - seen[1] > quietMillis;
        });
        return seen[0];
    }

    /**
     * From the main screen on the host, logged in at the relay: Settings, Basic settings, Account.
     * Returns the screen that shows the account page.
     */
    protected Activity openAccountSettings() {
        Activity main = openMainOnHost();
        waitUntil("the login at the relay", SHSocketService::isRemoteReady);
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_base);
        Activity basic = next(settings);
        click(shownFragment(basic), R.id.fl_account_manage);
        return basic;
    }

    /** The screen the given one started last, created and shown as Android would. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (!view.performClick()) {
            fail("nothing handles a click on " + screen.getResources().getResourceEntryName(id));
        }
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The stand-in host's device of that name, or null. */
    protected JSONObject device(String name) {
        for (JSONObject device : home.host.table("device").rows()) {
            if (name.equals(device.getString("devicename"))) {
                return device;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The same on a part of a screen (a fragment's view, a list row). */
    protected static void click(View root, int id) {
        if (!root.findViewById(id).performClick()) {
            fail("nothing handles a click on " + root.getResources().getResourceEntryName(id));
        }
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Types the account and password on the login screen, taps "Log in" and returns the screen it
     * opens.
     */
    protected static Activity logIn(Activity login, String account, String password) {
        type(login, R.id.etv_login_username, account);
        type(login, R.id.etv_login_password, password);
        click(login, R.id.btn_login_load);
        waitUntil("the screen after logging in", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** The view of the fragment the screen shows on top (the last one added that is not hidden). */
    protected static View shownFragment(Activity screen) {
        idle(Duration.ZERO);
        List<Fragment> fragments = ((FragmentActivity) screen).getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i).getView();
            }
        }
        fail(screen.getClass().getSimpleName() + " shows no fragment");
        return null;
    }

    /** The view of the given fragment once the screen shows it. */
    protected static View fragmentView(Activity screen, Class<? extends Fragment> type) {
        View[] view = new View[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null && !fragment.isHidden()) {
                    view[0] = fragment.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    /** Draws a gesture through the given cells (0 to 8, row by row) as a finger would. */
    protected static void draw(View lock, int... cells) {
        int cell = lock.getWidth() / 6;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    (2 * (c % 3) + 1) * cell, (2 * (c / 3) + 1) * cell, 0);
            lock.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The text of the last toast the app showed (its own toast view), or null. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
