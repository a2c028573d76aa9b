/*
 * Checks the clock as opened from the launcher intent: a full-screen window, a hidden toolbar, the
 * clock view in place, and a request for landscape.
 */
package com.belrotix.HugeClockFree;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClockSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void launcherShowsFullScreenClockInLandscape() throws Exception {
        MainActivity main = Host.main();

        // FLAG_FULLSCREEN is one bit of the window flags, so the test masks for it rather than
        // comparing the whole value.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        assertNotNull(Host.clock(main));
        // A freshly launched clock with no saved orientation requests landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
    }
}
