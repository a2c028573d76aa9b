package com.belrotix.HugeClockFree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.locks.LockSupport;

/**
 * Stand-in for the device's surface, the host's part: a SurfaceView's frames are drawn into
 * bitmaps. Use with @GraphicsMode(NATIVE).
 */
@Implements(SurfaceView.class)
public class ShadowClockSurface extends ShadowSurfaceView {
    /** The last frame posted through unlockCanvasAndPost. */
    volatile Bitmap posted;
    /** The last frame that a test took. */
    Bitmap taken;
    /** The newest clock view's surface: the host shows one window at a time. */
    private static volatile Holder shown;
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private class Holder extends FakeSurfaceHolder {
        private final Surface surface = ImageReader.newInstance(1, 1, PixelFormat.RGBA_8888, 1).getSurface();
        private final Surface none = new Surface();
        private Bitmap bitmap;

        Holder() {
            shown = this;
        }

        @Override
        public Surface getSurface() {
            // As on a device, the surface is there once the view is laid out, until its window goes.
            return realView.getWidth() > 0 && realView.isAttachedToWindow() ? surface : none;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // A clock whose window a newer one replaced, in this test or an earlier one, draws no
            // more: its thread waits here for good.
            while (shown != this) {
                LockSupport.park();
            }
            bitmap = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted = bitmap;
        }
    }
}
