/*
 * Responds to every broadcast it receives by calling Util.exit, ignoring both the context and the
 * intent.
 */
package com.belrotix.HugeClockFree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selretec.shared.Util;

public class OnBootReceiver extends BroadcastReceiver {
  HugeClockApp app;

  @Override
  public void onReceive(Context context, Intent intent) {
    Util.exit();
  }
}
