/*
 * Shows a dialog whose 200-pixel square view draws a color ring around a filled center disc
 * painted in the current color. Touching the ring maps the touch angle to a position along the
 * color array and repaints the disc. Pressing the disc draws a halo around it, and releasing
 * reports the disc color. The dialog wraps the caller's listener so that each reported color is
 * passed on and the dialog is then dismissed.
 */
package com.belrotix.HugeClockFree;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {

    /**
     * Receives the picked color as a packed ARGB int.
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private OnColorChangedListener mListener;
    private int mInitialColor;

    private static class ColorPickerView extends View {
        private Paint mPaint;
        private Paint mCenterPaint;
        /**
         * Eight stops with red at both ends, so the sweep closes without a seam where it wraps.
         */
        private final int[] mColors;
        private OnColorChangedListener mListener;

        ColorPickerView(Context c, OnColorChangedListener l, int color) {
            super(c);
            mListener = l;
            mColors = new int[] {
                    Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN,
                    Color.YELLOW, Color.WHITE, Color.RED
            };
            // Null positions spread the stops evenly. The gradient is centred on the origin, which
            // onDraw moves to the view centre, so colors run clockwise around the ring from the
            // positive x axis.
            Shader s = new SweepGradient(0, 0, mColors, null);

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setShader(s);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(32);

            mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCenterPaint.setColor(color);
            mCenterPaint.setStrokeWidth(5);
        }

        /**
         * mTrackingCenter is true while a gesture that began on the disc is under way.
         * mHighlightCenter says whether the finger is inside the disc now, and it picks the halo's
         * opacity.
         */
        private boolean mTrackingCenter;
        private boolean mHighlightCenter;

        @Override 
        protected void onDraw(Canvas canvas) {
            // Worked example: 100 - 32*0.5 = 84, so the 32-pixel stroke spans radii 68 to 100 and
            // just touches the 200-pixel bounds.
            float r = CENTER_X - mPaint.getStrokeWidth()*0.5f;

            canvas.translate(CENTER_X, CENTER_X);

            canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
            canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);

            if (mTrackingCenter) {
                // The color is saved because setAlpha changes it. Restoring the color and the FILL
                // style afterwards keeps the next disc draw opaque and filled.
                int color = mCenterPaint.getColor();
                mCenterPaint.setStyle(Paint.Style.STROKE);

                if (mHighlightCenter) {
                    mCenterPaint.setAlpha(0xFF);
                } else {
                    mCenterPaint.setAlpha(128);
                }
                // The halo radius is 32 + 5 = 37, so the 5-pixel stroke sits just outside the
                // disc.
                canvas.drawCircle(0, 0,
                        CENTER_RADIUS + mCenterPaint.getStrokeWidth(),
                        mCenterPaint);

                mCenterPaint.setStyle(Paint.Style.FILL);
                mCenterPaint.setColor(color);
            }
        }

        @Override 
        protected void onMeasure(int widthMeasureSpec,
                int heightMeasureSpec) {
            // The measure specs are ignored, and the view always asks for 200 by 200 pixels.
            setMeasuredDimension(CENTER_X*2, CENTER_Y*2);
        }

        private static final int CENTER_X = 100;
        private static final int CENTER_Y = 100;
        private static final int CENTER_RADIUS = 32;

        private int ave(int s, int d, float p) {
            // Linear step from s to d. For example, s=0, d=255, p=0.5 gives 0 + round(127.5) =
            // 128.
            return s + Math.round(p * (d - s));
        }

        /**
         * Blends channel by channel between the two stops on either side of unit. With eight
         * stops, unit 0.5 gives p = 3.5, so i = 3 (cyan) is blended halfway toward green.
         */
        private int interpColor(int colors[], float unit) {
            // Clamping to the end stops also keeps i+1 inside the array.
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length - 1];
            }

            float p = unit * (colors.length - 1);
            int i = (int)p;
            p -= i;

            // now p is just the fractional part [0...1) and i is the index
            int c0 = colors[i];
            int c1 = colors[i+1];
            int a = ave(Color.alpha(c0), Color.alpha(c1), p);
            int r = ave(Color.red(c0), Color.red(c1), p);
            int g = ave(Color.green(c0), Color.green(c1), p);
            int b = ave(Color.blue(c0), Color.blue(c1), p);

            return Color.argb(a, r, g, b);
        }

        private static final float PI = 3.1415925f;

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX() - CENTER_X;
            float y = event.getY() - CENTER_Y;
            // Coordinates are shifted to the view centre to match the translate in onDraw. A
            // distance of 32 or less counts as the disc.
            boolean inCenter = Math.sqrt(x*x + y*y) <= CENTER_RADIUS;
            
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTrackingCenter = inCenter;
                    // A press on the disc only starts tracking. A press on the ring falls through
                    // to ACTION_MOVE, so the color also updates on touch-down.
                    if (inCenter) {
                        mHighlightCenter = true;
                        invalidate();
                        break;
                    }
                case MotionEvent.ACTION_MOVE:
                    if (mTrackingCenter) {
                        if (mHighlightCenter != inCenter) {
                            mHighlightCenter = inCenter;
                            invalidate();
                        }
                    } else {
                        // Screen y grows downward, so atan2 turns clockwise like the gradient.
                        // Touching straight above the centre gives -PI/2, so unit = -0.25 + 1 =
                        // 0.75, which is 5.25 stops: yellow a quarter of the way to white.
                        float angle = (float)Math.atan2(y, x);
                        // need to turn angle [-PI ... PI] into unit [0....1]
                        float unit = angle/(2*PI);
                        if (unit < 0) {
                            unit += 1;
                        }
                        mCenterPaint.setColor(interpColor(mColors, unit));
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTrackingCenter) {
                        if (inCenter) {
                            mListener.colorChanged(mCenterPaint.getColor());
                            break;    // reported once; the listener closes the dialog
                        }
                        mTrackingCenter = false;    // so we draw w/o halo
                        invalidate();
                    }
                    // Reached on every release not stopped by the break above, including a release
                    // after dragging on the ring, and it reports the current disc color.
                    mListener.colorChanged(mCenterPaint.getColor());
                    break;
            }
            // Returning true for every action keeps the rest of the gesture coming to this view.
            return true;
        }

    }

    public ColorPickerDialog(Context context,
                ColorPickerDialog.OnColorChangedListener listener,
                int initialColor) {
        super(context);

        mListener = listener;
        // Kept until onCreate, where it sets the starting disc color of the new view.
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each reported color goes to the caller first, and then the dialog is dismissed.
        OnColorChangedListener l = new OnColorChangedListener() {
            public void colorChanged(int color) {
                mListener.colorChanged(color);
                dismiss();
            }
        };

        setContentView(new ColorPickerView(getContext(), l, mInitialColor));
        setTitle("Pick a Color");
    }
}
