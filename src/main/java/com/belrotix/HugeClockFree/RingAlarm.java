/*
 * A service that refuses binding by returning null from onBind and has no other behavior.
 */
package com.belrotix.HugeClockFree;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RingAlarm extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported
    return null;
  }

}
