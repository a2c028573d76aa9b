package com.belrotix.HugeClockFree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: the app started from its manifest's launcher intent, and the frames
 * that its clock view draws.
 */
class Host {
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<Activity> cls = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        return turn(Robolectric.buildActivity(cls, launcher).setup());
    }

    /** The device turns to the orientation that the activity requests. */
    static ActivityController<Activity> turn(ActivityController<Activity> controller) {
        int requested = controller.get().getRequestedOrientation();
        int now = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation;
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && now != Configuration.ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange();
        } else if (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && now != Configuration.ORIENTATION_PORTRAIT) {
            RuntimeEnvironment.setQualifiers("+port");
            controller.configurationChange();
        }
        return controller;
    }

    static MainActivity main() throws Exception {
        return (MainActivity) launch().get();
    }

    static MySurfaceView clock(Activity main) {
        ConstraintLayout box = main.findViewById(R.id.main_box);
        return (MySurfaceView) box.getChildAt(0);
    }

    /** Waits for a frame drawn after this call. */
    static Bitmap nextFrame(MySurfaceView clock) throws InterruptedException {
        ShadowClockSurface surface = Shadow.extract(clock);
        Bitmap before = surface.posted;
        for (int i = 0; i < 300 && surface.posted == before; i++) {
            // The main looper lays the view out; the clock draws on its own thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        if (surface.posted == before) {
            throw new AssertionError("the clock drew no frame");
        }
        return surface.posted;
    }
}
