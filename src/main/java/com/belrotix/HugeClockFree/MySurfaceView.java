/*
 * Draws a full-screen clock on a SurfaceView from its own thread, which the constructor starts.
 * Each pass of the loop locks the canvas, clears it to the opacity setting, and draws the hour,
 * colon and minute, sized to fill the screen in landscape or stacked in slots in portrait. It then
 * adds an alarm icon and a jittering red alarm banner when needed, posts the frame and sleeps. The
 * UI thread reaches the loop only through mQueue, and its stop, pause, resume and restart requests
 * cut the sleep short. Text sizes come from a grow-until-overflow search, cached per string, and
 * touches either silence the alarm or open the editor or menu.
 */
package com.belrotix.HugeClockFree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selretec.shared.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class MySurfaceView extends SurfaceView implements Runnable
{
  private HugeClockApp    mApp;
  private MainActivity    mMain;
  private SurfaceHolder   mSurfaceHolder;
  private Thread          mThread = null;
  /**
   * Requests from UI-thread callers to the draw thread. The thread's timed poll is also its sleep,
   * so any request ends a wait at once.
   */
  private LinkedBlockingQueue<Integer> mQueue = new LinkedBlockingQueue<Integer>();

  private static final int REQ_STOP    = 100;
  private static final int REQ_PAUSE   = 200;
  private static final int REQ_RESUME  = 300;
  private static final int REQ_RESTART = 400;

  private Paint           mPaintTime = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final String mStrColon = ":";

  /**
   * Each string and result pair caches the last size search, and the result is reused while the
   * string is unchanged. The cache key is the string alone, not the canvas size.
   */
  private String mStrTimePrev = "";
  private MaxHeightResult mInfoTimePrev = null;

  private String mStrHourPrev = "";
  private MaxHeightResult mInfoHourPrev = null;

  /**
   * The colon and alarm results are computed on first use, when they are null, because their text
   * never changes.
   */
  private MaxHeightResult mInfoColonPrev = null;

  private String mStrMinutePrev = "";
  private MaxHeightResult mInfoMinutePrev = null;

  private int     mTextcolor;

  private Paint           mPaintAlarm = new Paint(Paint.ANTI_ALIAS_FLAG);

  private final String mStrAlarmLandscape = "ALARM";

  private MaxHeightResult mInfoAlarmLandscapePrev = null;

  private final String mStrAlarmPortrait1 = "AL-";
  private final String mStrAlarmPortrait2 = "ARM";

  private MaxHeightResult mInfoAlarmPortrait1Prev = null;
  private MaxHeightResult mInfoAlarmPortrait2Prev = null;

  private Random mRandom = new Random();

  /**
   * Hit area of the alarm icon, in view pixels. It is set only when the enabled-alarm icon is
   * drawn, otherwise it keeps its last value, and it is empty until then.
   */
  private Rect mRectAlarmIcon = new Rect();

  /**
   * Result of getMaxHeight: the last fitting size in pixels, that size divided by scaledDensity
   * for setTextSize, and the measured text width and bounds height.
   */
  class MaxHeightResult {
    float maxHeight;
    float textHeightScaled;
    float measuredWidth;
    float measuredHeight;
  }

  /**
   * Shared by all instances: h gives 1-12 without padding, H gives 0-23, and mm gives two-digit
   * minutes.
   */
  private static final DateFormat hour12Format = new SimpleDateFormat("h");
  private static final DateFormat hour24Format = new SimpleDateFormat("H");
  private static final DateFormat minuteFormat = new SimpleDateFormat("mm");

  /**
   * Starts the draw thread at once, before the view is laid out, so run must cope with zero sizes
   * and with no valid surface.
   */
  public MySurfaceView(HugeClockApp app, MainActivity parent) {
    super(parent);
    mApp      = app;
    mMain = parent;
    mSurfaceHolder = getHolder();
    mThread = new Thread(this);
    mThread.start();
  }

  private void enqueue(int what) {
    mQueue.add(what);
  }

  public void onResumeMySurfaceView() {
    enqueue(REQ_RESUME);
  }

  /**
   * A pause is queued only when seconds blinking is on; otherwise nothing is queued and the loop
   * keeps drawing.
   */
  public void onPauseMySurfaceView() {
    if (!mApp.isSecondsBlink()) {
      return;
    }
    enqueue(REQ_PAUSE);
  }

  public void onStopMySurfaceView() {
    enqueue(REQ_STOP);
  }

  public void onRestartMySurfaceView() {
    Log.i(MainActivity.LOG_TAG, "onRestartMySurfaceView");
    enqueue(REQ_RESTART);
  }

  /**
   * Acts only on ACTION_DOWN but returns true for every event, so the view consumes all touches. A
   * down while the alarm rings only silences it. Otherwise a hit inside the icon rectangle opens
   * the alarm editor, and any other touch opens the options menu.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    int action = event.getAction();

    if (action == MotionEvent.ACTION_DOWN) {
      Log.i(MainActivity.LOG_TAG, "onTouchEvent: User touch down");
      if (mApp.isAlarmRinging()) {
        Log.i(MainActivity.LOG_TAG, "onTouchEvent: Alarm is ringing, turning off");
        mApp.setAlarmRinging(false);
        System.gc();
      }
      else {
        if (mRectAlarmIcon.contains((int) x, (int) y)) {
          Log.i(MainActivity.LOG_TAG, "onTouchEvent: User touched alarm icon, showing editalarm");
          mMain.editAlarm();
        }
        else {
          Log.i(MainActivity.LOG_TAG, "onTouchEvent: Alarm not ringing, didn't touch alarm icon, showing options menu");
          mMain.showOptionsMenu();
        }
      }
    }
    return true;
  }

  private static float scaledPixelsToPixels(DisplayMetrics metrics, float scaledPixels)
  {
    return scaledPixels * metrics.scaledDensity;
  }

  private static float pixelsToScaledPixels(DisplayMetrics metrics, float pixels)
  {
    return pixels / metrics.scaledDensity;
  }

  /**
   * Starts at half the canvas height in pixels and grows by one pixel while the text bounds fit
   * both limits, keeping the last size that fits. For example, height 400 starts at 200; if 200 to
   * 263 fit and 264 overflows, maxHeight is 263. If the first size already overflows, maxHeight
   * and textHeightScaled stay 0. The paint is left at the failing size, so callers set the size
   * again before drawing.
   */
  private MaxHeightResult getMaxHeight(DisplayMetrics metrics, Paint paint, String str, int canvasWidth, int canvasHeight) {
    // Find largest textSize such that canvasWidth/Height things don't overflow.
    // The result's textHeightScaled is in SCALED PIXELS (accomodating default screen density)
    Rect bounds = new Rect();
    MaxHeightResult cumulative = new MaxHeightResult();

    float maxHeight = canvasHeight/2;
    while (true) {
      float textSizePixels = maxHeight;
      float textSizeScaled = pixelsToScaledPixels(metrics, textSizePixels);

      paint.setTextSize(textSizeScaled);
      paint.getTextBounds(str, 0, str.length(), bounds);
      if (bounds.width() <= canvasWidth && bounds.height() <= canvasHeight) {
        // Success.  Both width and height fit...good!
        cumulative.maxHeight = maxHeight;
        cumulative.textHeightScaled = textSizeScaled;
        cumulative.measuredWidth = bounds.width();
        cumulative.measuredHeight = bounds.height();
      } else {
        // Failure.  It doesn't fit.
        break;
      }
      maxHeight += 1;
    }
    cumulative.measuredWidth = paint.measureText(str);
    return cumulative;
  }

  public String getHourStr(Date date) {
    DateFormat df = (mApp.getTimeFormat() == HugeClockApp.FMT_12HOUR) ? hour12Format : hour24Format;
    return df.format(date);
  }

  public static String getMinuteStr(Date date) {
    return minuteFormat.format(date);
  }

  static private boolean isEvenSeconds(Date date) {
    return (date.getSeconds() % 2) == 0;
  }

  /**
   * With blinking on, the colon is gray on even seconds, so with one-second frames it alternates
   * on each frame.
   */
  private int getColonColor(Date date, int normalColor) {
    int newColor;
    if (mApp.isSecondsBlink() && isEvenSeconds(date)) {
      newColor = Color.GRAY;
    }
    else {
      newColor = normalColor;
    }
    return newColor;
  }

  /**
   * Hour, colon and minute are drawn as three runs on one baseline, so the colon can take its own
   * color, and the cached size of the whole string centres them. y starts at the bottom row and
   * rises by half the spare height: height 480 with text height 300 gives baseline 479-90=389.
   */
  private void drawTimeNormalLandscape(DisplayMetrics metrics, Canvas canvas, Date date) {
    String hour = getHourStr(date);
    String min = getMinuteStr(date);

    String strTime = hour + ":" + min;

    MaxHeightResult hInfo;
    if (strTime.equals(mStrTimePrev)) {
      hInfo = mInfoTimePrev;
    }
    else {
      hInfo = getMaxHeight(metrics, mPaintTime, strTime, canvas.getWidth(), canvas.getHeight());
      mInfoTimePrev = hInfo;
      mStrTimePrev = strTime;
    }

    mPaintTime.setTextSize(hInfo.textHeightScaled); // SCALED PIXELS

    int x = 0;
    int y = canvas.getHeight()-1;

    // Draw horizontally & vertically in center
    x += (canvas.getWidth() - hInfo.measuredWidth)/2;
    y -= (canvas.getHeight() - hInfo.measuredHeight)/2;

    mPaintTime.setColor(mTextcolor);
    canvas.drawText(hour, x, y, mPaintTime);
    // Each run moves x forward by its measured width, so the next run starts where this one ends.
    x += mPaintTime.measureText(hour);
    mPaintTime.setColor(getColonColor(date, mTextcolor));
    canvas.drawText(mStrColon, x, y, mPaintTime);
    x += mPaintTime.measureText(mStrColon);
    mPaintTime.setColor(mTextcolor);
    canvas.drawText(min, x, y, mPaintTime);
    x += mPaintTime.measureText(min);
  }


  /**
   * y arrives as the slot's bottom row and is raised by half the slot's spare height to centre the
   * text bounds. Jitter adds a random offset from -jitterPixels to jitterPixels-1 on each axis,
   * for example -5..4 for 5; a value of 0 turns it off.
   */
  private void drawSlot(DisplayMetrics metrics, Canvas canvas, int y, int slotHeight, MaxHeightResult hInfo, String str, int color, int jitterPixels) {
    mPaintTime.setTextSize(hInfo.textHeightScaled);
    // Draw horizontally & vertically in slot
    int x = (int) (0 + (canvas.getWidth() - hInfo.measuredWidth)/2);
    y -= (slotHeight - hInfo.measuredHeight)/2;
    if (jitterPixels > 0) {
      int jitterRange = 2*jitterPixels;
      x += (mRandom.nextInt(jitterRange) - jitterPixels);
      y += (mRandom.nextInt(jitterRange) - jitterPixels);
    }
    mPaintTime.setColor(color);
    canvas.drawText(str, x, y, mPaintTime);
  }

  /**
   * Splits the height into an hour slot, a colon band of 10% and a minute slot. For example,
   * height 1000 gives colonHeight 100 and slotHeight 450, so the bottoms are rows 449, 549 and
   * 999. Each string is sized to its own slot.
   */
  private void drawTimeNormalPortrait(DisplayMetrics metrics, Canvas canvas, Date date) {
    String hour = getHourStr(date);
    String min = getMinuteStr(date);

    final float colonPercent = 10.0f;  // Colon takes up 10% of space.  Rest is split in half.
    int slotHeight;
    int colonHeight;

    colonHeight = Util.floatToInt(Util.intToFloat(canvas.getHeight()) * (colonPercent/100.0f));
    slotHeight = (canvas.getHeight() - colonHeight)/2;

    MaxHeightResult hHour;
    if (hour.equals(mStrHourPrev)) {
      hHour = mInfoHourPrev;
    }
    else {
      hHour = getMaxHeight(metrics, mPaintTime, hour, canvas.getWidth(), slotHeight);
      mInfoHourPrev = hHour;
      mStrHourPrev = hour;
    }

    MaxHeightResult hColon = mInfoColonPrev;
    if (hColon==null) {
      hColon = getMaxHeight(metrics, mPaintTime, mStrColon, canvas.getWidth(), colonHeight);
      mInfoColonPrev = hColon;
    }

    MaxHeightResult hMin;
    if (min.equals(mStrMinutePrev)) {
      hMin = mInfoMinutePrev;
    }
    else {
      hMin = getMaxHeight(metrics, mPaintTime, min, canvas.getWidth(), slotHeight);
      mInfoMinutePrev = hMin;
      mStrMinutePrev = min;
    }

    drawSlot(metrics, canvas, 0*slotHeight + slotHeight-1, slotHeight, hHour, hour, mTextcolor, /*jitterPixels*/0);
    drawSlot(metrics, canvas, 0*slotHeight + slotHeight + colonHeight-1, colonHeight, hColon, mStrColon, getColonColor(date, mTextcolor), /*jitterPixels*/0);
    drawSlot(metrics, canvas, canvas.getHeight()-1, slotHeight, hMin, min, mTextcolor, /*jitterPixels*/0);
  }

  /**
   * Sized once against the whole canvas, then placed with a quarter of the spare height above the
   * baseline. A fresh -5..4 pixel jitter each frame makes the banner shake while it is redrawn
   * every second.
   */
  private void drawAlarmLandscape(DisplayMetrics metrics, Canvas canvas) {
    String str = mStrAlarmLandscape;
    int textcolor = Color.RED;

    MaxHeightResult hInfo = mInfoAlarmLandscapePrev;
    if (hInfo == null) {
      hInfo = getMaxHeight(metrics, mPaintAlarm, str, canvas.getWidth(), canvas.getHeight());
      mInfoAlarmLandscapePrev = hInfo;
    }

    mPaintAlarm.setTextSize(hInfo.textHeightScaled);

    int x = 0;
    int y = canvas.getHeight()-1;

    // Draw horizontally & vertically in center.
    x += (canvas.getWidth() - hInfo.measuredWidth)/2;
    y -= (canvas.getHeight() - hInfo.measuredHeight)/4;

    // Establish jitter
    int jitterPixels = 5;
    int jitterRange = 2*jitterPixels;
    x += (mRandom.nextInt(jitterRange) - jitterPixels);
    y += (mRandom.nextInt(jitterRange) - jitterPixels);

    mPaintAlarm.setColor(textcolor);
    canvas.drawText(str, x, y, mPaintAlarm);
  }

  private void drawAlarmPortrait(DisplayMetrics metrics, Canvas canvas) {
    String str1 = mStrAlarmPortrait1;
    String str2 = mStrAlarmPortrait2;

    final float colonPercent = 10.0f;  // Colon takes up 10% of space.  Rest is split in half.
    int slotHeight;
    int colonHeight;

    colonHeight = Util.floatToInt(Util.intToFloat(canvas.getHeight()) * (colonPercent/100.0f));
    slotHeight = (canvas.getHeight() - colonHeight)/2;

    MaxHeightResult h1 = mInfoAlarmPortrait1Prev;
    if (h1 == null) {
      h1 = getMaxHeight(metrics, mPaintTime, str1, canvas.getWidth(), slotHeight);
      mInfoAlarmPortrait1Prev = h1;
    }

    MaxHeightResult h2 = mInfoAlarmPortrait2Prev;
    if (h2 == null) {
      h2 = getMaxHeight(metrics, mPaintTime, str2, canvas.getWidth(), slotHeight);
      mInfoAlarmPortrait2Prev = h2;
    }

    // Establish jitter
    int jitterPixels = 5;
    drawSlot(metrics, canvas, 0*slotHeight + slotHeight-1, slotHeight, h1, str1, Color.RED, jitterPixels);
    drawSlot(metrics, canvas, canvas.getHeight()-1, slotHeight, h2, str2, Color.RED, jitterPixels);
  }

  /**
   * Acts as the loop's sleep: it blocks up to millis on the queue and returns the first request,
   * or null on timeout or interrupt.
   */
  private Integer threadSleep(long millis) {
    Integer msg = null;
    try {
      msg = mQueue.poll(millis, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      msg = null;
    }
    if (msg != null) {
      Log.i(MainActivity.LOG_TAG, "threadSleep: got req=" + msg);
    }
    return msg;
  }

  /**
   * Waits until the minute differs from the drawn date, waiting again if it wakes early with no
   * request, and returns the first request seen. Every wait uses the starting second: drawn at
   * 12:00:45, each wait is 15 s.
   */
  private Integer sleepTilNextMinute(Date date) {
    int startMin = date.getMinutes();
    int sec = date.getSeconds();
    Integer msg = null;
    while (startMin == date.getMinutes()) {
      msg = threadSleep((60 - sec) * 1000);
      if (msg != null) {
        break;
      }
      date = new Date();
    }
    return msg;
  }

  /**
   * Runs at thread start, on resume and on restart. A translucent pixel format is requested only
   * when opacity is not 100. The text color is copied here, so a changed color shows only after
   * one of these calls.
   */
  private void initFromPreferences() {
    if (mApp.getOpacityInt() != 100) {
      mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
    }

    mTextcolor = mApp.getTextColor();
    Log.i(MainActivity.LOG_TAG, "MySurfaceView.initFromPreferences: textcolor=" + mTextcolor);
    mPaintTime.setStyle(Paint.Style.FILL);
    mPaintTime.setSubpixelText(true);

    mPaintAlarm.setStyle(Paint.Style.FILL);
    mPaintAlarm.setSubpixelText(true);
  }

  /**
   * For example, opacity 50 gives alpha 127 after integer division.
   */
  private void clearWithOpacity(Canvas canvas) {
    // SRC replaces the pixels including alpha, so the opacity setting takes effect
    final int pct = mApp.getOpacityInt();
    final int val = (pct * 255) / 100;
    final int argb = Color.argb(val, 0, 0, 0);
    final PorterDuff.Mode mode = PorterDuff.Mode.SRC;
    canvas.drawColor(argb, mode);
  }

  @Override
  public void run() {
    DisplayMetrics metrics = getResources().getDisplayMetrics();

    // The size is taken again for each frame, since the thread starts before layout and a turn
    // changes it.
    Rect canvasRect = new Rect(0, 0, getWidth(), getHeight());

    boolean isPaused = false;
    Date date;
    Integer msg;

    initFromPreferences();

    // Each pass leaves msg set by a sleep or a poll, then acts on that request.
    while (true) {
      if (isPaused) {
        msg = threadSleep(1000);
      }
      else if (mSurfaceHolder.getSurface().isValid()) {
        canvasRect.set(0, 0, getWidth(), getHeight());
        Canvas canvas = mSurfaceHolder.lockCanvas(canvasRect);
        // It's possible that surface became invalid after we did our check, in
        // that case lockCanvas will return null, so make sure we have something
        // before attempting to write to it.
        if (canvas == null) {
          continue;
        }
        clearWithOpacity(canvas);

        date = new Date();

        boolean landscape = Util.isLandscape(mMain);
        if (landscape) {
          drawTimeNormalLandscape(metrics, canvas, date);
        }
        else {
          drawTimeNormalPortrait(metrics, canvas, date);
        }

        // The ringing icon does not update mRectAlarmIcon; onTouchEvent handles a ringing alarm
        // before it checks the icon.
        if (mApp.isAlarmRinging()) {
          Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alarm_on);
          canvas.drawBitmap(bitmap, canvas.getWidth() - bitmap.getWidth(), 0, mPaintTime);
        }
        else if (mApp.isAlarmEnabled()) {
          Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alarm);
          canvas.drawBitmap(bitmap, canvas.getWidth() - bitmap.getWidth(), 0, mPaintTime);

          mRectAlarmIcon.left = canvas.getWidth() - bitmap.getWidth();
          mRectAlarmIcon.right = mRectAlarmIcon.left + bitmap.getWidth();

          mRectAlarmIcon.top = 0;
          mRectAlarmIcon.bottom = mRectAlarmIcon.top + bitmap.getHeight();
        }

        // The banner is drawn after the time and icon, so it lies over them.
        if (mApp.isAlarmRinging()) {
          if (landscape) {
            drawAlarmLandscape(metrics, canvas);
          }
          else {
            drawAlarmPortrait(metrics, canvas);
          }
        }

        mSurfaceHolder.unlockCanvasAndPost(canvas);

        // Blinking and ringing need a frame each second; otherwise the loop wakes once the minute
        // changes.
        if (mApp.isSecondsBlink() || mApp.isAlarmRinging()) {
          msg = threadSleep(1000);
        }
        else {
          msg = sleepTilNextMinute(date);
        }
      }
      else {
        // The queue is still read, so a stop sent once the surface is gone ends the thread.
        msg = mQueue.poll();
      }

      // Values other than the four requests are logged and ignored.
      if (msg != null) {
        Log.i(MainActivity.LOG_TAG, "MySurfaceView.run: got request=" + msg);
        if (msg == REQ_STOP) {
          Log.i(MainActivity.LOG_TAG, "MySurfaceView.run: REQ_STOP");
          break; // Get out of run loop, which will stop thread
        } else if (msg == REQ_PAUSE) {
          Log.i(MainActivity.LOG_TAG, "MySurfaceView.run: REQ_PAUSE");
          // While paused the loop draws nothing and polls once a second. Only REQ_RESUME clears
          // the flag, and REQ_STOP still ends the thread.
          isPaused = true;
        } else if (msg == REQ_RESUME) {
          Log.i(MainActivity.LOG_TAG, "MySurfaceView.run: REQ_RESUME");
          initFromPreferences();
          isPaused = false;
        } else if (msg == REQ_RESTART) {
          Log.i(MainActivity.LOG_TAG, "MySurfaceView.run: REQ_RESTART");
          // Restart rereads preferences after Util.sleep(500) but leaves the pause flag as it is.
          Util.sleep(500);
          initFromPreferences();
        }
      }
    }
  }
}
