/*
 * Dialog for editing the single alarm held by HugeClockApp. It loads the saved enabled flag and
 * time into a switch and a time picker, and it shows an ad from the supplied request. On OK it
 * turns the picked hour and minute into the next matching absolute time, saves that to the app,
 * then schedules or cancels the alarm according to the switch and tells the user how far away the
 * time is. Cancel just closes the dialog, and the layout is chosen by the app's current
 * orientation.
 */
package com.belrotix.HugeClockFree;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selretec.shared.Util;

import java.util.Calendar;
import java.util.Date;

public class EditAlarmDlg extends Dialog {

	private HugeClockApp mApp;
	private Context context;
	private AdRequest adrequest;
	
	private Switch swEnabled;
	private TimePicker tpPicker;
	private AdView adview;
	private Button btnCancel, btnOk;
	
	EditAlarmDlg(HugeClockApp app, Context ctx, AdRequest adrequest) {
		super(ctx);
		mApp = app;
		context = ctx;
		this.adrequest = adrequest;
	}

	/**
	 * Splits the gap into whole hours and leftover minutes, dropping seconds by integer division.
	 * A 90-minute gap gives "1 hour and 30 minutes", exactly 2 hours gives "2 hours", and under a
	 * minute gives "0 minutes".
	 */
	private String diffStr(Calendar from, Calendar to) {
        String str = "";
        long diff = to.getTimeInMillis() - from.getTimeInMillis();
        
        long hours = diff / (60 * 60 * 1000);
        long minutes = (diff % (60 * 60 * 1000)) / (60 * 1000);

        if (hours == 0 && minutes == 0) {
            str = "0 minutes";
        }
        else {
            if (hours > 0) {
                str += hours + (hours > 1 ? " hours" : " hour");
            }
            if (minutes > 0) {
                if (Util.hasContent(str)) {
                    str += " and ";
                }
                str += minutes + (minutes > 1 ? " minutes" : " minute");
            }
        }

        return str;
    }

    private String calStr(Calendar cal) {
        // Date.toString gives a readable local time for the log lines.
        return new Date(cal.getTimeInMillis()).toString();
    }
	
    /**
     * Builds today's date at the picked hour and minute, or tomorrow's if that moment has passed.
     * It also zeroes the seconds and milliseconds of the caller's now, so diffStr later measures
     * whole minutes. For example, at 10:30:45 a pick of 10:30 stays today and is 0 minutes away,
     * while a pick of 10:29 moves to tomorrow.
     */
    private Calendar convertTimeToAbsolute(Calendar now, int hour, int minute) {
	// hour and minute are from timepicker
        Calendar cal = Calendar.getInstance();

        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        
        // Set the assumed time
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Log.i(MainActivity.LOG_TAG, "Set initially alarm for " + calStr(cal));
        
        if (cal.getTimeInMillis() < now.getTimeInMillis()) {
            // Target time is less than current time, so set alarm
            // for same time tomorrow
            Log.i(MainActivity.LOG_TAG, "Advanced alarm to tomorrow");
            cal.setTimeInMillis(cal.getTimeInMillis() + (24*60*60*1000));
            // Hour and minute are set again after adding 24 hours, so a daylight-saving change
            // between the two days cannot shift the wall-clock time.
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
        }

        return cal;
    }
    
    private void setEnabledText() {
        Resources res = mApp.getResources();

        swEnabled.setText(res.getString(swEnabled.isChecked() ? R.string.alarm_enabled : R.string.alarm_disabled));
    }
    
    /**
     * A saved time of 0 means no alarm was ever saved, so the picker keeps its own starting time.
     * Otherwise only the hour and minute of the saved moment are shown.
     */
    private void setTime() {
    	long ticks = mApp.getAlarmTime();
    	
        if (ticks == 0) {
            return;
        }
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ticks);
        
        tpPicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        tpPicker.setCurrentMinute(cal.get(Calendar.MINUTE));
    }

    private final View.OnClickListener enabledClick = new View.OnClickListener() {
		public void onClick(View v) {
			setEnabledText();			
		}
    };
    
    private final View.OnClickListener saveClick = new View.OnClickListener() {
		public void onClick(View v) {
			boolean enable = swEnabled.isChecked();
			int hour = tpPicker.getCurrentHour();
			int minute = tpPicker.getCurrentMinute();

			Log.i(MainActivity.LOG_TAG, "User requested alarm at " + String.format("%d:%02d", hour, minute));
			
			// now has its seconds trimmed inside convertTimeToAbsolute before it is used for the
			// distance text.
			Calendar now = Calendar.getInstance();
			Calendar cal = convertTimeToAbsolute(now, hour, minute);
	        String str = diffStr(now, cal);
			
			// The flag and the time are both saved whatever the switch says, so a disabled alarm
			// keeps its time for the next edit.
			mApp.saveAlarm(enable, cal.getTimeInMillis());
			
			if (enable) {
				mApp.setAlarm(cal.getTimeInMillis());
				Util.toastMsg(context, "Enabled alarm for " + str + " from now");
				Log.i(MainActivity.LOG_TAG, "Enabled alarm for " + calStr(cal) + " (" + str + " from now)");
			}
			else {
				// Disabling removes any alarm already registered with the system.
				mApp.cancelAlarm();
				Util.toastMsg(context, "Saved alarm for " + str + " from now -- disabled");
				Log.i(MainActivity.LOG_TAG, "Saved alarm for " + calStr(cal) + " (" + str + " from now) -- disabled");
			}
			
			dismiss();
		}    	
    };
    
    private final View.OnClickListener cancelClick = new View.OnClickListener() {
		public void onClick(View v) {
			cancel();			
		}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Configuration conf = mApp.getResources().getConfiguration();

        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE)
            setContentView(R.layout.editalarm_landscape);
        else
            setContentView(R.layout.editalarm_portrait);

        setTitle("Set Alarm");
        
        swEnabled = findViewById(R.id.alarm_enabled);
        tpPicker = findViewById(R.id.alarm_time);
        adview = findViewById(R.id.alarm_adview);
        btnCancel = findViewById(R.id.alarm_cancel);
        btnOk = findViewById(R.id.alarm_ok);
        
        // The switch must be set before setEnabledText, which labels it from isChecked.
        swEnabled.setChecked(mApp.isAlarmEnabled());
        setEnabledText();        
        setTime();
        adview.loadAd(adrequest);
        
        // A switch click only relabels the switch. Nothing is saved until OK.
        swEnabled.setOnClickListener(enabledClick);
        btnCancel.setOnClickListener(cancelClick);
        btnOk.setOnClickListener(saveClick);
	}
}
