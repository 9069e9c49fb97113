package com.syrora.smallhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrora.smallhost.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): the app as Android runs it — XHCApplication, then the launcher's
 * WelcomeActivity — with the stand-in home on loopback (its demo account and host). It prints
 * each screen the app reaches by itself and that screen's visible texts, and drives no job.
 * Run alone: mvn test -Dtest=AppStart
 */
public class AppStart extends HomeTestCase {

    @Test
    public void start() throws Exception {
        home.seedDemo();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(screen);
        for (int i = 0; i < 100; i++) {
            idle(Duration.ofMillis(100));
            Thread.sleep(10);
            if (shadowOf(screen).peekNextStartedActivity() != null) {
                screen = next(screen);
                print(screen);
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
