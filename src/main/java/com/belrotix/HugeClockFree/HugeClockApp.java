/*
 * Application object that holds process-wide state: the built ad request, the alarm's enabled flag
 * and time kept in a private preferences file, display settings read from the default preferences,
 * and the registered MainActivity. onCreate runs its init steps in an order that later steps rely
 * on. If an alarm is enabled, it then re-registers it with AlarmManager and starts ringing at once
 * when the time has already passed. The ringing state drives Sound and the RingAlarm service, and
 * stopping it also clears the saved enabled flag. Other classes reach the instance through getApp.
 */
package com.belrotix.HugeClockFree;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.selretec.ads.Ads;
import com.selretec.shared.SharedMain;
import com.selretec.shared.Util;

public class HugeClockApp extends Application  {

    /**
     * Values returned by getTimeFormat.
     */
    public static final int FMT_12HOUR = 12; 
    public static final int FMT_24HOUR = 24;
    
    private static final String ALARM_SETTINGS_NAME = "alarm_settings";

    private SharedPreferences mPreferences = null;
    /**
     * Set in onCreate, so getApp returns null before that.
     */
    private static HugeClockApp mApp;
    private SharedPreferences mSettingsAlarm;
    private Resources mResources;
    private AlarmManager alarmMgr;
    private AdRequest.Builder mAdBuilder;
    public AdRequest mAdRequest;
    
    /**
     * Ringing is kept in memory only. The enabled flag and the time mirror the alarm_settings
     * file.
     */
    private boolean mIsRinging = false;
    private boolean mIsAlarmEnabled = false;
    private long mAlarmTime = 0L;

    private MainActivity mMain = null;

    @Override
    public void onCreate() {
		super.onCreate();
		
		SharedMain.setLogTag(MainActivity.LOG_TAG);
		Log.i(MainActivity.LOG_TAG, "App is starting");
		
		mApp = this;

		mResources = getResources();
		
		// initAlarmSettings and initAlarmManager must come before initAlarmRinging, which reads
		// the loaded flag and time and calls setAlarm, which uses alarmMgr. initGeneralSettings
		// loads mPreferences, which convertOldTransparent and the preference getters read.
		initAdvertRequest();
        initAlarmSettings();
        initGeneralSettings();
        initAlarmManager();
        initAlarmRinging();
    }
    
    public static HugeClockApp getApp() {
    	return mApp;
    }
    
    public boolean isStatusBar() {
    	return false;
    }
    
    public void reloadGeneralPrefs() {
    	initGeneralSettings();
    }

    private void getReadyToShowAds(Ads.AdType adType) {
		String myAdUnit = mResources.getString(R.string.banner_ad_unit_id);
		
		MobileAds.initialize(getApplicationContext(), myAdUnit);
		
		mAdBuilder = new AdRequest.Builder();
		
		Ads.addTestDevices(mAdBuilder);
		
    	// Non-personalized requests carry the extras bundle for the AdMob adapter. Personalized
    	// requests are built without it.
    	if (adType == Ads.AdType.NON_PERSONALIZED) {
    		Bundle extras = Ads.getNonPersonalizedAdsBundle();
    		
    		mAdBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
    	}
    	
    	mAdRequest = mAdBuilder.build();
	}
    
    private void initAdvertRequest() {
    	ConsentInformation consentInformation = ConsentInformation.getInstance(this);
    	Ads.AdType adType = Ads.AdType.PERSONALIZED;
    	
    	// A location in the EEA, or an unknown location, gets non-personalized ads. Every other
    	// location gets personalized ads.
    	if (consentInformation.isRequestLocationInEeaOrUnknown()) {
        	Log.i(MainActivity.LOG_TAG, "initAdvert: Europe");
        	adType = Ads.AdType.NON_PERSONALIZED;
        }
    	else {
    		Log.i(MainActivity.LOG_TAG, "initAdvert: non-Europe");
    	}
    	
    	getReadyToShowAds(adType);
    }
    
    private void initAlarmManager() {
        alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    }
    
    /**
     * The same target class, request code 0 and no flags give an equal PendingIntent on each call,
     * so setAlarm replaces any earlier alarm and cancelAlarm removes it.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, OnAlarmReceiver.class);
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    public void setAlarm(long tickTime) {
        PendingIntent pendingIntent = getPendingIntent();

        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when that time arrives.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, tickTime, pendingIntent);
    }

    public void cancelAlarm() {
        PendingIntent pendingIntent = getPendingIntent();

        alarmMgr.cancel(pendingIntent);
    }

    public void setAlarmRinging(boolean isRinging) {
        
        mIsRinging = isRinging;

        if (isRinging) {
        	Sound.start(this);
            startService(new Intent(this, RingAlarm.class));
        }
        else {
        	Sound.stop();
            // Stopping a ring also saves the alarm as disabled while keeping its time, so
            // initAlarmRinging will not start it again on the next launch.
            saveAlarmEnabled(false);
            stopService(new Intent(this, RingAlarm.class));
        }
    }

    public boolean isAlarmRinging() {
    	return mIsRinging;
    }
    
    /**
     * With an enabled alarm, re-registers it. If Util.getTicks() is already past the saved time,
     * it opens MainActivity and starts ringing.
     */
    private void initAlarmRinging() {
    	if (!isAlarmEnabled()) {
    		return;
    	}
		
		Log.i(MainActivity.LOG_TAG, "initAlarmRinging: re-set alarm");
		setAlarm(getAlarmTime());
		
    	if (Util.getTicks() > getAlarmTime()) {
    	    Log.i(MainActivity.LOG_TAG, "initAlarmRinging: started alarm");
			startMainActivity();
			setAlarmRinging(true);
		}
    }

    public boolean isAlarmEnabled() {
    	return mIsAlarmEnabled;
    }
    
    public long getAlarmTime() {
    	return mAlarmTime;
    }

    /**
     * A time of 0 is the default when none was saved, so it counts as not valid.
     */
    public synchronized boolean isAlarmEnabledAndValid() {
    	return isAlarmEnabled() && getAlarmTime() > 0;
    }
    
    public void saveAlarmEnabled(boolean enable) {
    	mIsAlarmEnabled = enable;
    	SharedPreferences.Editor editor = mSettingsAlarm.edit();

    	editor.putBoolean("alarm_enabled", mIsAlarmEnabled);
    	// commit writes the file synchronously before returning.
    	editor.commit();    	
    }
    
    /**
     * Updates the fields and the file together, so the getters and the next startup agree.
     */
    public void saveAlarm(boolean enable, long atsTime) {
    	mIsAlarmEnabled = enable;
    	mAlarmTime = atsTime;
    	SharedPreferences.Editor editor = mSettingsAlarm.edit();

    	editor.putBoolean("alarm_enabled", mIsAlarmEnabled);
    	editor.putLong("alarm_time", mAlarmTime);
    	editor.commit();    	
    }

    private void initAlarmSettings() {
        mSettingsAlarm = getSharedPreferences(ALARM_SETTINGS_NAME, Context.MODE_PRIVATE);
        mIsAlarmEnabled = mSettingsAlarm.getBoolean("alarm_enabled", false);
        mAlarmTime = mSettingsAlarm.getLong("alarm_time", 0);
    }
    
    // Must be called after mPreferences is loaded
    private void convertOldTransparent() {
    	// An older is_transparent preference was a checkbox.
    	// It now is opacity edittext.
    	final String key = "is_transparent";
    	
    	// A legacy boolean becomes the opacity string: true gives 0 percent and false gives 100.
    	// The key is then removed, so the conversion happens only once.
    	if (mPreferences.contains(key)) {
        	Log.i(MainActivity.LOG_TAG, "initGeneralSettings: Key " + key + " exists");

        	SharedPreferences.Editor editor = mPreferences.edit();
        	boolean isTrans = mPreferences.getBoolean(key, false);
        	int opacityPct = isTrans ? 0 : 100;
        	String opacityStr = Util.intToString(opacityPct);
        	
        	Log.i(MainActivity.LOG_TAG, "initGeneralSettings: isTrans=" + isTrans + " opacityPercent=" + opacityPct + " opacityStr=" + opacityStr);
        	
        	editor.putString("opacity", opacityStr);
        	editor.remove(key);
        	editor.commit();
    	}
    }
    
    private void initGeneralSettings() {
    	mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	convertOldTransparent();
    }

    public int getPowerInt() {
        // Stored brief strings are mapped to ints by the choice classes. A missing key falls back
        // to the default string of that class.
        String str = mPreferences.getString("power", PowerChoice.getDefaultStr());
        return PowerChoice.briefToInt(str);
    }

    public int getOrientationInt() {
        String str = mPreferences.getString("orientation", OrientationChoice.getDefaultStr());
        return OrientationChoice.briefToInt(str);
    }

    public boolean isSecondsBlink() {
    	return mPreferences.getBoolean("is_seconds_blink", true);
    }
    
    public int getOpacityInt() {
    	// Opacity is stored as a percentage string, and it is "100" when absent.
    	String pctStr = mPreferences.getString("opacity", "100");
    	
    	return Util.stringToInt(pctStr);
    }
    
    public int getTimeFormat() { 
        String strHours = mPreferences.getString("timeformat", "");

        // A missing value reads as the empty default, and when Util.isSpace accepts it the result
        // is 12-hour. Otherwise the stored number is returned as parsed.
        if (Util.isSpace(strHours)) {
            return FMT_12HOUR;
        }
        else {
            return Util.stringToInt(strHours);
        }
    }
    
    public int getTextColor() {
    	return mPreferences.getInt("textcolor", Color.WHITE);
    }

    public void setMain(MainActivity ma) {
    	mMain = ma;
    }
    
    public MainActivity getMain() {
    	return mMain;
    }

    public void startMainActivity() {
    	// Does nothing while a MainActivity is registered through setMain, so no second instance
    	// is launched. MainActivity clears it when it is destroyed.
    	if (mMain != null) {
    		return;
    	}
    	
		Intent main = new Intent(this, MainActivity.class);
		
		// FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from the application context
		// rather than from an activity.
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(main);
    }
}
