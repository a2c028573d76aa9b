package com.belrotix.HugeClockFree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: the app started from its manifest's launcher intent, the device
 * turning, and the frames that the clock view draws.
 */
class Host {
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<Activity> cls = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(cls, launcher).create();
        // Before the window is shown, the device turns to the orientation that the activity requests.
        int requested = controller.get().getRequestedOrientation();
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            turn(controller, Configuration.ORIENTATION_LANDSCAPE);
        } else if (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            turn(controller, Configuration.ORIENTATION_PORTRAIT);
        }
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        idle(50);
        return controller;
    }

    static MainActivity main() throws Exception {
        return (MainActivity) launch().get();
    }

    static void turn(ActivityController<Activity> controller, int orientation) {
        if (RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation != orientation) {
            RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
            controller.configurationChange();
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger on the view. */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static MySurfaceView clock(Activity main) {
        ConstraintLayout box = main.findViewById(R.id.main_box);
        return (MySurfaceView) box.getChildAt(0);
    }

    /** A frame drawn within the time and not yet taken, or null. */
    static Bitmap frameWithin(MySurfaceView clock, long millis) throws InterruptedException {
        ShadowClockSurface surface = Shadow.extract(clock);
        for (long waited = 0; waited < millis && surface.posted == surface.taken; waited += 40) {
            // The main looper lays the view out; the clock draws on its own thread.
            idle(20);
            Thread.sleep(20);
        }
        return surface.posted == surface.taken ? null : (surface.taken = surface.posted);
    }

    /** Takes the frames that come until the clock has drawn nothing for 1.2 s: fewer than three. */
    static void settle(MySurfaceView clock) throws InterruptedException {
        for (int frames = 0; frameWithin(clock, 1200) != null; frames++) {
            if (frames == 2) {
                throw new AssertionError("the clock keeps drawing");
            }
        }
    }

    static Bitmap nextFrame(MySurfaceView clock) throws InterruptedException {
        Bitmap frame = frameWithin(clock, 8000);
        if (frame == null) {
            throw new AssertionError("the clock drew no frame");
        }
        return frame;
    }

    /** The next frame whose shape is that of the orientation. */
    static Bitmap nextFrame(MySurfaceView clock, int orientation) throws InterruptedException {
        Bitmap frame = nextFrame(clock);
        for (int i = 0; i < 5 && (frame.getWidth() > frame.getHeight()) != (orientation == Configuration.ORIENTATION_LANDSCAPE); i++) {
            frame = nextFrame(clock);
        }
        return frame;
    }
}
