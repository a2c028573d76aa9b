/*
 * Checks what the clock view draws and how it answers touches, menus and the lifecycle. It takes
 * the frames that Host captures from the clock's drawing thread and counts pixels of exact colours
 * in them. Layout is judged by which rows and columns hold the text colour: one run of rows means
 * the time sits on one line, two or more mean it is stacked. Settings are written to the default
 * preferences before a launch or a resume. Tests that need the drawing thread idle first pause the
 * activity and let Host.settle drain its frames.
 */
package com.belrotix.HugeClockFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClockSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockTest {
    /**
     * These are exact, fully opaque ARGB values compared pixel by pixel, so antialiased edges in
     * other shades are never counted. GREY marks the blinking colon and RED the text while the
     * alarm rings.
     */
    static final int WHITE = 0xFFFFFFFF, GREEN = 0xFF00FF00, GREY = 0xFF888888, RED = 0xFFFF0000;
    /** The colours of drawable/alarm and drawable/alarm_on. */
    static final int ICON = 0xFFFFB300, ICON_ON = 0xFFFF3030;
    static final int LAND = Configuration.ORIENTATION_LANDSCAPE, PORT = Configuration.ORIENTATION_PORTRAIT;

    final HugeClockApp app = (HugeClockApp) RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    static int count(Bitmap frame, int color) {
        return count(frame, color, 0, 0, frame.getWidth(), frame.getHeight());
    }

    /**
     * getPixels with a stride equal to the width packs the rectangle row by row into the array,
     * and the rectangle must lie inside the frame.
     */
    static int count(Bitmap frame, int color, int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, x, y, width, height);
        int n = 0;
        for (int pixel : pixels) {
            if (pixel == color) n++;
        }
        return n;
    }

    /** How many runs of rows hold the colour: 1 for a line of text, more for text stacked. */
    static int rowRuns(Bitmap frame, int color) {
        // A run is counted at each row that holds the colour after a row that did not. For
        // example, colour in rows 10–40 and 60–90 gives 2.
        int runs = 0;
        boolean inRun = false;
        for (int y = 0; y < frame.getHeight(); y++) {
            boolean has = count(frame, color, 0, y, frame.getWidth(), 1) > 0;
            if (has && !inRun) runs++;
            inRun = has;
        }
        return runs;
    }

    @Test
    public void drawsTimeOnOneLineCentredInLandscapeAndStackedInPortrait() throws Exception {
        Bitmap land = Host.nextFrame(Host.clock(Host.main()), LAND);
        // The bottom-left corner is background, which is opaque black by default.
        assertEquals(Color.BLACK, land.getPixel(0, land.getHeight() - 1));
        assertEquals(1, rowRuns(land, WHITE));
        // left starts at the width and right at 0, so the first column holding white sets left and
        // the last sets right.
        int left = land.getWidth(), right = 0;
        for (int x = 0; x < land.getWidth(); x++) {
            if (count(land, WHITE, x, 0, 1, land.getHeight()) > 0) {
                left = Math.min(left, x);
                right = x;
            }
        }
        // Centred means the blank margins on each side differ by less than a tenth of the width.
        // For example, width 800 with left 100 and right 690 gives margins of 100 and 109.
        assertTrue(Math.abs(left - (land.getWidth() - 1 - right)) < land.getWidth() / 10);

        prefs.edit().putString("orientation", "portrait").commit();
        // A fresh launch is needed for the portrait setting to be read. Passing PORT skips frames
        // still drawn in the old shape.
        Bitmap port = Host.nextFrame(Host.clock(Host.main()), PORT);
        assertTrue(rowRuns(port, WHITE) >= 2);
    }

    @Test
    public void hourFollowsTimeFormat() throws Exception {
        ActivityController<Activity> controller = Host.launch();
        MySurfaceView clock = Host.clock(controller.get());
        // The hour's formats are shared with the clock's thread: it must stop drawing first.
        Host.nextFrame(clock);
        controller.pause();
        // Returns only after 1.2 s pass with no new frame, so the clock has stopped drawing.
        Host.settle(clock);
        // At 15:00 the hour reads "3" in the default format and "15" once timeformat is "24", with
        // no resume in between.
        Date threePm = new GregorianCalendar(2026, 0, 1, 15, 0).getTime();
        assertEquals("3", clock.getHourStr(threePm));
        prefs.edit().putString("timeformat", "24").commit();
        assertEquals("15", clock.getHourStr(threePm));
    }

    @Test
    public void drawsInTextColourOverBackgroundOfSetOpacity() throws Exception {
        prefs.edit().putInt("textcolor", GREEN).putString("opacity", "50").commit();
        Bitmap frame = Host.nextFrame(Host.clock(Host.main()));
        // Opacity "50" gives the background an alpha of 127, about half of 255.
        assertEquals(127, Color.alpha(frame.getPixel(0, frame.getHeight() - 1)));
        assertTrue(count(frame, GREEN) > 0);
        // Finding no white pixels shows that the chosen colour replaced the default text colour.
        assertEquals(0, count(frame, WHITE));
    }

    @Test
    public void colonBlinksGreyEachSecondOrClockDrawsEachMinute() throws Exception {
        MySurfaceView clock = Host.clock(Host.main());
        boolean grey = false, plain = false;
        // Over four frames, at least one must show the grey colon (more than 100 pixels) and at
        // least one must not.
        for (int i = 0; i < 4; i++) {
            if (count(Host.nextFrame(clock), GREY) > 100) grey = true; else plain = true;
        }
        assertTrue(grey && plain);

        // With blinking off, settle must find fewer than three frames in a row, and the last frame
        // taken must hold almost no grey.
        prefs.edit().putBoolean("is_seconds_blink", false).commit();
        clock = Host.clock(Host.main());
        Host.nextFrame(clock);
        Host.settle(clock);
        assertTrue(count(Shadow.<ShadowClockSurface>extract(clock).taken, GREY) < 100);
    }

    @Test
    public void showsAlarmIconWhileSetAndAlarmWhileRinging() throws Exception {
        // An alarm an hour ahead shows the idle icon colour 24 px in from the top-right corner.
        app.saveAlarm(true, System.currentTimeMillis() + 3600000);
        ActivityController<Activity> controller = Host.launch();
        MySurfaceView clock = Host.clock(controller.get());
        Bitmap frame = Host.nextFrame(clock);
        assertEquals(ICON, frame.getPixel(frame.getWidth() - 24, 24));

        app.setAlarmRinging(true);
        // One frame is skipped because it may have been drawn before the ringing flag was seen.
        Host.nextFrame(clock);
        frame = Host.nextFrame(clock);
        assertEquals(ICON_ON, frame.getPixel(frame.getWidth() - 24, 24));
        // While ringing, red text sits on one line in landscape and is stacked in portrait after
        // the device turns.
        assertEquals(1, rowRuns(frame, RED));

        Host.turn(controller, PORT);
        assertTrue(rowRuns(Host.nextFrame(clock, PORT), RED) >= 2);
    }

    @Test
    public void touchOnAlarmIconEditsAlarmAndElsewhereOpensOptionsMenu() throws Exception {
        app.saveAlarm(true, System.currentTimeMillis() + 3600000);
        MainActivity main = Host.main();
        MySurfaceView clock = Host.clock(main);
        Bitmap frame = Host.nextFrame(clock);

        // A touch 10 px from the top-right corner lands on the alarm icon and opens the alarm
        // editor. A touch at the centre opens the toolbar's overflow menu, whose four items must
        // appear in this order.
        Host.touch(clock, MotionEvent.ACTION_DOWN, frame.getWidth() - 10, 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EditAlarmDlg && dialog.isShowing());

        Host.touch(clock, MotionEvent.ACTION_DOWN, frame.getWidth() / 2, frame.getHeight() / 2);
        Host.idle(50);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.isOverflowMenuShowing());
        Menu menu = toolbar.getMenu();
        String titles = "";
        for (int i = 0; i < menu.size(); i++) titles += menu.getItem(i).getTitle() + " ";
        assertEquals("Settings Alarm About Exit ", titles);
    }

    @Test
    public void aboutShowsVersionCopyrightAndCompanyLink() throws Exception {
        MainActivity main = Host.main();
        shadowOf(main).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        TextView title = about.findViewById(android.R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("About HugeClock", title.getText().toString());
        TextView copyright = about.findViewById(R.id.about_copyright);
        // The line starts at the fixed first year and ends at the current year, as
        // Util.getCopyright builds it.
        assertEquals("v1.0 Copyright \u00A9 2011-" + Calendar.getInstance().get(Calendar.YEAR), copyright.getText().toString());
        TextView company = about.findViewById(R.id.about_company);
        Spanned text = (Spanned) company.getText();
        // One URL span together with LinkMovementMethod makes the company name a clickable link.
        assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(company.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void pauseStopsDrawingResumeRereadsSettingsAndDestroyEndsClockThread() throws Exception {
        ActivityController<Activity> controller = Host.launch();
        MySurfaceView clock = Host.clock(controller.get());
        Host.nextFrame(clock);
        controller.pause();
        // Proves that nothing is drawn while the activity is paused.
        Host.settle(clock);

        // A colour changed during the pause must appear after the resume, which shows settings are
        // read again then.
        prefs.edit().putInt("textcolor", GREEN).commit();
        controller.resume();
        assertTrue(count(Host.nextFrame(clock), GREEN) > 0);

        // The clock's thread is read by reflection so the test can check that destroying the
        // activity ends it within five seconds.
        Field field = MySurfaceView.class.getDeclaredField("mThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(clock);
        controller.pause().stop().destroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void rotationRestartsClockInNewOrientation() throws Exception {
        // "adapt" lets the device decide the orientation, so turning the device must restack the
        // time.
        prefs.edit().putString("orientation", "adapt").commit();
        ActivityController<Activity> controller = Host.launch();
        MySurfaceView clock = Host.clock(controller.get());
        assertTrue(rowRuns(Host.nextFrame(clock, PORT), WHITE) >= 2);

        Host.turn(controller, LAND);
        assertEquals(1, rowRuns(Host.nextFrame(clock, LAND), WHITE));
    }

    @Test
    public void longClickShowsContextMenuWhoseItemToastsItsTitle() throws Exception {
        MainActivity main = Host.main();
        // A long click opens the context menu as a list dialog, and clicking its second item shows
        // that item's title in a toast.
        Host.clock(main).performLongClick();
        Host.idle(50);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Action 1", items.getItemAtPosition(0).toString());
        items.performItemClick(null, 1, 0);
        Host.idle(50);
        assertEquals("Action 2", ShadowToast.getTextOfLatestToast());
    }
}
