package com.dralero.v3;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host for a start of the app: launches showPermission with storage permission granted, then
 * starts each activity and service that the app asks for, in turn, printing the app's log.
 * Not part of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        host.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(showPermission.class).setup();
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 60) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Intent activity = host.getNextStartedActivity();
            if (activity != null && activity.getComponent() != null) {
                Robolectric.buildActivity(Class.forName(activity.getComponent().getClassName())
                        .asSubclass(android.app.Activity.class), activity).setup();
            }
            Intent service = host.getNextStartedService();
            if (service != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            }
            Thread.sleep(200);
        }
    }
}
