/*
 * Delivers one push message to the started app and checks that one notification appears, carrying
 * the message's title and text in its extras.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushMessageTest extends HomeTestCase {

    @Test
    public void aPushedMessageShowsItsNotification() {
        startApp();
        // The last argument is an empty JSON object of extras.
        JPushInterface.deliverMessage(RuntimeEnvironment.getApplication(), "Home", "The front door was opened", "{}");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is checked only once the manager holds exactly one.
        waitUntil("the notification", () -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Home", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The front door was opened", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
