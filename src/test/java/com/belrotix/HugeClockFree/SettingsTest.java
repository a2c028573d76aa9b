/*
 * Checks the settings screen as opened from the clock's menu and how its values act on the clock.
 * openSettings follows the intent that the menu starts into a real SettingsActivity and returns
 * its one fragment, so tests change values through the preference objects themselves. Tests that
 * change display settings pause the clock first and resume it afterwards, since the checked
 * effects appear on resume. The colour picker is driven by touches on its content view. The app's
 * start is rerun to check that an old boolean setting becomes the opacity setting.
 */
package com.belrotix.HugeClockFree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.PowerManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClockSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * The six keys the general screen must hold; the count check in the first test rules out any
     * others.
     */
    static final String[] KEYS = {"orientation", "power", "is_seconds_blink", "opacity", "timeformat", "textcolor"};
    final HugeClockApp app = (HugeClockApp) RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Settings chosen from the clock's options menu. */
    static PreferenceFragment openSettings(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The menu only starts an intent, so the test builds the activity from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.GeneralPreferenceFragment.class.getName(),
                intent.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs the fragment transaction at once, so the fragment exists before it is read.
        settings.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /**
     * Setting the value through the ListPreference saves it to the default preferences, as a
     * user's choice would.
     */
    static void set(PreferenceFragment settings, String key, String value) {
        ((ListPreference) settings.findPreference(key)).setValue(value);
    }

    /** Opens the colour picker from its preference, and presses and releases at x, y on it. */
    static ColorPickerDialog pick(PreferenceFragment settings, float x, float y) {
        // Clicking with the screen as parent runs the click listener that SettingsActivity set,
        // which opens the picker.
        settings.findPreference("textcolor").performClick(settings.getPreferenceScreen());
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // The picker's drawn view is the first child of the dialog's content frame.
        View ring = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // A press and a release at one point, as in a tap.
        Host.touch(ring, MotionEvent.ACTION_DOWN, x, y);
        Host.touch(ring, MotionEvent.ACTION_UP, x, y);
        return picker;
    }

    @Test
    public void settingsMenuShowsTheGeneralPreferences() throws Exception {
        PreferenceFragment settings = openSettings(Host.main());
        assertTrue(settings instanceof SettingsActivity.GeneralPreferenceFragment);
        assertEquals(KEYS.length, settings.getPreferenceScreen().getPreferenceCount());
        for (String key : KEYS) {
            assertEquals(key, settings.findPreference(key).getKey());
        }
    }

    @Test
    public void chosenOrientationAndPowerApplyWhenClockResumes() throws Exception {
        ActivityController<Activity> clock = Host.launch();
        Activity main = clock.get();
        PreferenceFragment settings = openSettings(main);
        // Pausing first means the new values are taken up when the clock resumes.
        clock.pause();
        set(settings, "orientation", "portrait");
        set(settings, "power", "bright");
        clock.resume();
        // "bright" keeps the screen on through the window flag and takes no wake lock. "dim"
        // clears the flag and instead holds a wake lock tagged "HugeClock".
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNull(ShadowPowerManager.getLatestWakeLock());

        clock.pause();
        set(settings, "orientation", "adapt");
        set(settings, "power", "dim");
        clock.resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, main.getRequestedOrientation());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("HugeClock", shadowOf(lock).getTag());

        clock.pause();
        // The lock is released on pause. With "default" it is not taken again on resume, so the
        // latest lock is still the one from before.
        assertFalse(lock.isHeld());
        set(settings, "power", "default");
        clock.resume();
        assertFalse(lock.isHeld());
        assertEquals(lock, ShadowPowerManager.getLatestWakeLock());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void colourPickerSavesCentreOrRingColour() throws Exception {
        PreferenceFragment settings = openSettings(Host.main());

        // A tap at 100,100 hits the centre and saves white. A tap at 190,100 hits the ring to the
        // right and saves red, which is read back through the app.
        assertFalse(pick(settings, 100, 100).isShowing());
        assertEquals(Color.WHITE, prefs.getInt("textcolor", 0));

        assertFalse(pick(settings, 190, 100).isShowing());
        assertEquals(Color.RED, app.getTextColor());
    }

    @Test
    public void opacityThatIsNoNumberDrawsClear() throws Exception {
        ActivityController<Activity> clock = Host.launch();
        PreferenceFragment settings = openSettings(clock.get());
        clock.pause();
        ((EditTextPreference) settings.findPreference("opacity")).setText("abc");
        // Opacity text that is no number gives 0, so the background is drawn fully clear. The
        // first frame is skipped because it may have been drawn before the resume.
        clock.resume();
        assertEquals(0, app.getOpacityInt());
        MySurfaceView view = Host.clock(clock.get());
        Host.nextFrame(view);
        assertEquals(0, Color.alpha(Host.nextFrame(view).getPixel(0, 0)));
    }

    @Test
    public void oldTransparentSettingBecomesOpacityAtStart() {
        // An old "is_transparent" of true becomes opacity "0" and the old key is removed. A value
        // of false becomes "100".
        prefs.edit().putBoolean("is_transparent", true).commit();
        app.onCreate();
        assertEquals("0", prefs.getString("opacity", null));
        assertFalse(prefs.contains("is_transparent"));

        prefs.edit().putBoolean("is_transparent", false).commit();
        app.onCreate();
        assertEquals("100", prefs.getString("opacity", null));
    }
}
