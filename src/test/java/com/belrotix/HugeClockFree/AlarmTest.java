/*
 * Drives the alarm through the whole app under Robolectric: setting it in the edit dialog, the
 * scheduled AlarmManager entry firing, ringing with sound, stopping by touch or exit, and
 * re-arming when the app starts or the device boots. Each test reads the shadow alarm manager for
 * what was scheduled, the shadow media player for the sound's state, and the "alarm_settings"
 * preferences for what was saved. Before each test the alarm ringtone is registered as playable
 * media. After each test the sound is stopped, because Sound keeps its player in a static field
 * that outlives a test.
 */
package com.belrotix.HugeClockFree;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Process;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClockSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmTest {
    /**
     * Milliseconds in one hour.
     */
    static final long HOUR = 3600000;
    final HugeClockApp app = (HugeClockApp) RuntimeEnvironment.getApplication();
    final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    final SharedPreferences saved = app.getSharedPreferences("alarm_settings", 0);
    MediaPlayer player;

    @Before
    public void alarmSound() {
        // Registers the default alarm URI as 30 seconds of media with no preparation delay, so the
        // shadow player can prepare it and Sound.start can reach the started state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Keeps the most recently created player, which is the one Sound.start makes, so that
        // playing() and assertStopped can inspect its state.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    @After
    public void stopSound() {
        // Without this stop, a ringing test would leave Sound's static player set, and the next
        // test's start would return early.
        Sound.stop();
    }

    ScheduledAlarm scheduled() {
        // Returns the soonest alarm the app has set, or null when none is set.
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    boolean playing() {
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    EditAlarmDlg openAlarm(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_alarm);
        return (EditAlarmDlg) ShadowDialog.getLatestDialog();
    }

    /**
     * Drops seconds and milliseconds so the time matches what a TimePicker can show. For example,
     * at 10:15:42 with 60 minutes it gives 11:15:00.
     */
    static Calendar minutesFromNow(int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Sets the switch and the picker, then presses OK, which is the step that saves and schedules.
     */
    static void pick(EditAlarmDlg dlg, boolean enabled, Calendar time) {
        ((Switch) dlg.findViewById(R.id.alarm_enabled)).setChecked(enabled);
        TimePicker picker = dlg.findViewById(R.id.alarm_time);
        picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(time.get(Calendar.MINUTE));
        dlg.findViewById(R.id.alarm_ok).performClick();
    }

    @Test
    public void editAlarmShowsSavedStateAndCancelSavesNothing() throws Exception {
        Calendar time = minutesFromNow(60);
        app.saveAlarm(true, time.getTimeInMillis());
        EditAlarmDlg dlg = openAlarm(Host.main());
        // Lets the dialog lay out, so that its buttons have real heights.
        Host.idle(100);
        assertTrue(dlg.findViewById(R.id.alarm_ok).getHeight() > 0);
        assertTrue(dlg.findViewById(R.id.alarm_cancel).getHeight() > 0);
        Switch enabled = dlg.findViewById(R.id.alarm_enabled);
        TimePicker picker = dlg.findViewById(R.id.alarm_time);
        assertTrue(enabled.isChecked());
        assertEquals("Alarm on", enabled.getText().toString());
        assertEquals(time.get(Calendar.HOUR_OF_DAY), (int) picker.getCurrentHour());
        assertEquals(time.get(Calendar.MINUTE), (int) picker.getCurrentMinute());

        // The toggle changes only the switch and its label. Cancel must discard it, so the saved
        // flag and time keep the values saved above.
        enabled.performClick();
        assertEquals("Alarm off", enabled.getText().toString());
        dlg.findViewById(R.id.alarm_cancel).performClick();
        assertFalse(dlg.isShowing());
        assertTrue(saved.getBoolean("alarm_enabled", false));
        assertEquals(time.getTimeInMillis(), saved.getLong("alarm_time", 0));
    }

    @Test
    public void okSchedulesNextTimeOrCancelsWhenSwitchedOff() throws Exception {
        MainActivity main = Host.main();
        Calendar later = minutesFromNow(90);
        EditAlarmDlg dlg = openAlarm(main);
        pick(dlg, true, later);
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled().type);
        assertEquals(later.getTimeInMillis(), scheduled().triggerAtTime);
        assertEquals(OnAlarmReceiver.class.getName(), shadowOf(scheduled().operation).getSavedIntent().getComponent().getClassName());
        // The trigger time drops the current seconds, so it lies between 89 and 90 minutes ahead,
        // and the toast may show either 29 or 30 minutes.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Enabled alarm for 1 hour and (29|30) minutes from now"));
        assertFalse(dlg.isShowing());
        assertTrue(saved.getBoolean("alarm_enabled", false));

        Calendar earlier = minutesFromNow(-90);
        // A time 90 minutes in the past is moved to the next day: it is saved 24 hours later,
        // which is 22 h 30 ahead. Because the alarm is switched off, nothing is scheduled.
        pick(openAlarm(main), false, earlier);
        assertNull(scheduled());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Saved alarm for 22 hours and (29|30) minutes from now -- disabled"));
        assertFalse(saved.getBoolean("alarm_enabled", true));
        assertEquals(earlier.getTimeInMillis() + 24 * HOUR, saved.getLong("alarm_time", 0));
    }

    @Test
    public void alarmGoingOffStartsClockSoundAndService() throws Exception {
        // The clock was left with back before the alarm goes off.
        Host.launch().pause().stop().destroy();
        // With the activity already destroyed, the alarm's operation is sent directly, as
        // AlarmManager would send it when the alarm fires.
        app.setAlarm(System.currentTimeMillis() + HOUR);
        scheduled().operation.send();
        // Runs the delivered broadcast on the main looper before the checks.
        Host.idle(50);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isAlarmRinging());
        assertTrue(playing());
        assertEquals(RingAlarm.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Checks shared by each way of stopping: the ringing flag is cleared, the player is released
     * (END state), the alarm is saved as off with its time kept, and the RingAlarm service is
     * stopped.
     */
    void assertStopped(long time) {
        assertFalse(app.isAlarmRinging());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(saved.getBoolean("alarm_enabled", true));
        assertEquals(time, saved.getLong("alarm_time", 0));
        assertEquals(RingAlarm.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void touchOrExitStopsRinging() throws Exception {
        // A time one second in the past, as if the alarm had just gone off.
        long time = System.currentTimeMillis() - 1000;
        app.saveAlarm(true, time);
        app.setAlarmRinging(true);
        MainActivity main = Host.main();
        Host.touch(Host.clock(main), MotionEvent.ACTION_DOWN, 10, 10);
        assertStopped(time);

        // The alarm is saved and set ringing again because the touch above switched it off.
        app.saveAlarm(true, time);
        app.setAlarmRinging(true);
        shadowOf(main).clickMenuItem(R.id.action_exit);
        assertStopped(time);
        // Exit also ends the process, and the shadow only records the kill.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void appStartRearmsEnabledAlarmAndRingsOnePassed() {
        // Each onCreate call reruns the app's start with a different saved alarm: a disabled one
        // schedules nothing, an enabled future one is scheduled at its time, and an enabled past
        // one rings at once.
        app.saveAlarm(false, System.currentTimeMillis() + HOUR);
        app.onCreate();
        assertNull(scheduled());

        long future = System.currentTimeMillis() + HOUR;
        app.saveAlarm(true, future);
        app.onCreate();
        assertEquals(future, scheduled().triggerAtTime);
        assertFalse(app.isAlarmRinging());

        app.saveAlarm(true, System.currentTimeMillis() - HOUR);
        app.onCreate();
        assertTrue(app.isAlarmRinging());
        assertTrue(playing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootAfterStartKeepsAlarmAndEndsProcess() {
        long future = System.currentTimeMillis() + HOUR;
        app.saveAlarm(true, future);
        app.onCreate();
        // A boot broadcast received after the app has started leaves the alarm scheduled at its
        // saved time and ends the process.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle(50);
        assertEquals(future, scheduled().triggerAtTime);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
