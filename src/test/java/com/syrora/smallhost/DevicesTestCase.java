package com.syrora.smallhost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.smallhost.activity.WelcomeActivity;
import com.syrora.smallhost.utils.CacheHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen on the stand-in host and the ways a user goes on from it: the screens the
 * rooms and devices jobs open, their lists and popups.
 */
public abstract class DevicesTestCase extends HomeTestCase {

    /** The screens this test opened, as Android drives them. */
    private final Map<Activity, ActivityController<? extends Activity>> screens =
            new HashMap<Activity, ActivityController<? extends Activity>>();

    /**
     * Closes the app's links and stops the stand-in, then lets the app handle what its closing
     * links post to the main looper (the closed-link broadcasts) inside this test: left queued,
     * they would run while the next test of the class sets up, on the finished test's context.
     */
    @After
    @Override
    public void stopHome() {
        super.stopHome();
        for (int i = 0; i < 30; i++) {
            idle(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * From the app's start, logged in and linked as a user who linked the host before (the host's
     * version kept as linking keeps it): the main screen, linked to the host.
     */
    protected Activity openMain() {
        saveLinkedUser();
        return startMain();
    }

    /**
     * The state a user leaves after logging in and linking the demo host, with the host's version
     * kept as linking keeps it.
     */
    protected void saveLinkedUser() {
        saveLoggedInAndLinked();
        CacheHelper.get(RuntimeEnvironment.getApplication()).put("com.syrora.minihostsh_version", home.host.version);
    }

    /** From the app's start with the state saved before: the main screen, linked to the host. */
    protected Activity startMain() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash waits 3 s for the link it starts; the link takes real time here.
        waitUntil("the link to the host", SHSocketService::isNativeConnected);
        idle(Duration.ofSeconds(3));
        return follow(welcome);
    }

    /** The screen the given one started last, created and shown as Android would. */
    protected Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screens.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the view and returns the screen that click started. */
    protected Activity open(Activity from, int id) {
        click(from, id);
        idle(Duration.ofMillis(100));
        return follow(from);
    }

    /**
     * The user comes back to the screen from the one it opened (finished): it is paused and
     * stopped (as it was when the other one opened) and shown again.
     */
    protected void backTo(Activity screen) {
        screens.get(screen).pause().stop().restart().start().resume();
        idle(Duration.ofMillis(100));
    }

    /** The view of the fragment the user sees on the screen (the last one shown). */
    protected static View shown(Activity screen) {
        List<Fragment> fragments = new ArrayList<Fragment>(
                ((FragmentActivity) screen).getSupportFragmentManager().getFragments());
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isVisible()) {
                return fragment.getView();
            }
        }
        fail("no fragment shown on " + screen.getClass().getSimpleName());
        return null;
    }

    protected static void click(View root, int id) {
        click(root.findViewById(id));
    }

    /** Clicks the view as a user would and lets the screen act on it. */
    protected static void click(View view) {
        // A switch takes a click by turning over, with or without a click listener.
        if (!view.performClick() && !(view instanceof CompoundButton)) {
            fail("nothing handles a click on " + view.getResources().getResourceEntryName(view.getId()));
        }
        idle(Duration.ofMillis(50));
    }

    /** The row of the list that shows the given text in the given view, or null. */
    protected static View row(AdapterView<?> list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView view = (TextView) child.findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** Waits for the row with the text, then taps it as a user would. */
    protected static void tapRow(AdapterView<?> list, int textId, String text) {
        waitUntil("a row " + text, () -> row(list, textId, text) != null);
        View child = row(list, textId, text);
        int position = list.getPositionForView(child);
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        idle(Duration.ofMillis(50));
    }

    /** Waits for the list to show the position, then taps it as a user would. */
    protected static void tapRow(AdapterView<?> list, int position) {
        waitUntil("row " + position, () -> list.getLastVisiblePosition() >= position && list.getChildCount() > 0);
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        idle(Duration.ofMillis(50));
    }

    /** The texts the list's rows show in the given view. */
    protected static List<String> texts(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(textId);
            if (view != null && list.getChildAt(i).isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The popup window the app shows last (its confirm dialogs), or null. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
