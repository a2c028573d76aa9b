/*
 * On an alarm broadcast, brings up the main activity through the app, then marks the alarm
 * ringing, which the clock's draw loop reads.
 */
package com.belrotix.HugeClockFree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnAlarmReceiver extends BroadcastReceiver {
  private HugeClockApp app;

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i(MainActivity.LOG_TAG, "Alarm went!");
    app = (HugeClockApp) context.getApplicationContext();
    app.startMainActivity();
    app.setAlarmRinging(true);
  }
}
