package com.syrora.smallhost;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

/**
 * A receiver a screen registered gets that screen as onReceive's context, as Android gives it;
 * Robolectric alone gives the sender's context, which the app's receivers cast to their screen.
 * Needs robolectric.createActivityContexts (each screen's own context, whose outer context is the
 * screen).
 */
@Implements(BroadcastReceiver.class)
public class ShadowReceiverContext extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver realReceiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        if (RuntimeEnvironment.getApplication() == null) {
            // a broadcast the last test's threads sent after it ended
            return;
        }
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.broadcastReceiver == realReceiver && registered.context != null) {
                context = registered.context;
                if ("android.app.ContextImpl".equals(context.getClass().getName())) {
                    context = ReflectionHelpers.callInstanceMethod(context, "getOuterContext");
                }
                break;
            }
        }
        super.onReceive(context, intent, abort);
    }
}
