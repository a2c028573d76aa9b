package com.belrotix.HugeClockFree;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: launches it from its launcher intent, lets the clock draw, and writes the
 * frame to target/clock.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClockSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockLaunch {
    @Test
    public void start() throws Exception {
        Bitmap frame = Host.nextFrame(Host.clock(Host.main()));
        File png = new File("target/clock.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png.getAbsolutePath());
    }
}
