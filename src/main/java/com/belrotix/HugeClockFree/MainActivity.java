/*
 * Runs the app's clock screen. onCreate registers this activity with the HugeClockApp, applies the
 * full-screen and orientation choices read from that app object, and places a MySurfaceView inside
 * main_box below a toolbar. Lifecycle callbacks forward to the surface view's resume, pause,
 * restart and stop methods. onResume reads orientation and power from the app object again on
 * every return to the screen. Power handling combines a keep-screen-on window flag with an
 * optional dim wake lock, and the options menu leads to settings, about, alarm editing and exit.
 */
package com.belrotix.HugeClockFree;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceActivity;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.selretec.shared.Util;

import java.lang.reflect.Field;

public class MainActivity extends AppCompatActivity {
// this next line is to search the log for just this app's entries
public static final String LOG_TAG = "HugeClock";
private HugeClockApp mApp;
private ConstraintLayout mBox;
private MySurfaceView mMySurfaceView;
private Resources mResources;
private PowerManager mPowerMgr = null;
/**
 * Created by setDimWake(true) and released by setDimWake(false), which onPause always calls, so
 * the lock is held only while the activity is in the foreground.
 */
private PowerManager.WakeLock mWakeLock = null;

/**
 * Both bars hidden; this is also the target state that the visibility listener compares the
 * reported flags against.
 */
final int muiOptions;

public MainActivity() {
	muiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // hide the nav bar
							| View.SYSTEM_UI_FLAG_FULLSCREEN // hide the status bar
						;
}

private void hideNav() {
	Log.i(LOG_TAG, "MainActivity.hideNav");
	getWindow().getDecorView().setSystemUiVisibility(muiOptions);
}

/**
 * The listener logs which flags the system reports. It calls hideNav again whenever the reported
 * value differs from muiOptions, for example when a touch brings the navigation bar back and
 * SYSTEM_UI_FLAG_HIDE_NAVIGATION is cleared.
 */
public void initHideNav() {
	hideNav();
	getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
			new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					String flagNames = "";
					if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) 
						flagNames += " SYSTEM_UI_FLAG_LOW_PROFILE";
					if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) 
						flagNames += " SYSTEM_UI_FLAG_HIDE_NAVIGATION";
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) 
						flagNames += " SYSTEM_UI_FLAG_FULLSCREEN";
					
					Log.i(LOG_TAG, "MainActivity.onSystemUiVisibilityChange i=" + visibility + " " + flagNames);
					// re-hide the bars whenever the system brings them back
					if (visibility != muiOptions) {
						hideNav();
					}
				}
			});
}

/**
 * Must be called before setContentView, because requestWindowFeature is rejected once content is
 * set. Each branch sets one of the fullscreen/force-not-fullscreen pair and clears the other, so
 * the two never both stay set.
 */
private void updateFullscreenStatus(boolean bFullscreen) {
	Window window = getWindow();
	if(bFullscreen)
	{
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //Full screen
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // not non-full screen

		requestWindowFeature(Window.FEATURE_NO_TITLE); //Request no title bar
		Log.i(LOG_TAG, "MainActivity.updateFullscreenStatus: phone is Android " + Build.VERSION.SDK_INT);

		// The display cutout mode field exists only from Android P, so older versions get only the
		// flags above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			Log.i(LOG_TAG, "updateFullscreenStatus: phone supports notch");
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Let the app's view extend into the notch/cutout area
			window.getAttributes().layoutInDisplayCutoutMode
				= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		} else {
			Log.i(LOG_TAG, "MainActivity.updateFullscreenStatus: phone does NOT support notch");
		}
		
	}
	else
	{
		window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  // non-full screen
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // not Full screen
	}	
}

private void keepBright(boolean on) {
	if(on){
		Log.i(LOG_TAG, "MainActivity.keepBright: Turned on FLAG_KEEP_SCREEN_ON");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	} else {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}

private void setDimWake(boolean on) {
	// The PowerManager is looked up once and then cached.
	if(mPowerMgr==null) 
		mPowerMgr = (PowerManager)this.getSystemService( Context.POWER_SERVICE ); 

	if(on){
    	Log.i(LOG_TAG, "Turned on SCREEN_DIM_WAKE_LOCK");
	    mWakeLock= mPowerMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "HugeClock");
		mWakeLock.acquire();
	} else {
		// Release is guarded because releasing an unheld lock throws. With no lock created yet,
		// nothing happens.
		if(mWakeLock!=null) if(mWakeLock.isHeld()) mWakeLock.release();
	}
}

private void setPower(int powerMode) {
	/* Power mode values are from strings: 
	<item>No Forcing Screen On</item>
	<item>Dim Without Waking</item>
	<item>Forced Bright Screen</item>
	*/
	setDimWake(PowerChoice.DIM == powerMode);
	// DIM takes only the wake lock and BRIGHT only the keep-screen-on flag. Any other value, such
	// as the "No Forcing" choice, clears the flag and releases the lock.
	keepBright(PowerChoice.BRIGHT == powerMode);
}

/**
 * Forces ViewConfiguration's private sHasPermanentMenuKey to false through reflection, so the
 * toolbar shows its overflow button even on devices with a hardware menu key. Any failure is only
 * printed.
 */
private void getOverflowMenu() {

     try {
        ViewConfiguration config = ViewConfiguration.get(this);
        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
        if(menuKeyField != null) {
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}


/**
 * Values other than the three OrientationChoice constants leave the requested orientation
 * unchanged. sCaller is used only in the log.
 */
public void setOrientation(int orientation, String sCaller) {
	Log.i(LOG_TAG, "Main.setOrientation: setting orientation=" + orientation + " from " + sCaller);
	// Set the screen orientation
	switch(orientation){
		case OrientationChoice.ALWAYS_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		break;

		case OrientationChoice.ALWAYS_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case OrientationChoice.ADAPT: // the user's preferred orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			break;

	}
}
public void setAppOrientation(String sCaller) {
	// Depends on mApp, so it is valid only after onCreate has assigned it.
	setOrientation(mApp.getOrientationInt(), sCaller);
}

@Override
protected void onCreate (Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Log.i(LOG_TAG, "MainActivity: created");

	Log.i(LOG_TAG, "SDK version level is " + Util.getAndroidLevelInt());

	// The cast requires the manifest to declare HugeClockApp as the application class. Registering
	// here lets other code reach this activity through getMain.
	mApp = (HugeClockApp) getApplicationContext();
	mApp.setMain(this);

	mResources = getResources();

	updateFullscreenStatus(!mApp.isStatusBar());
	initHideNav();

	setAppOrientation("Main.onCreate");

	// Created before the layout is inflated, but added to main_box only after setContentView has
	// made main_box findable.
	mMySurfaceView = new MySurfaceView(mApp, this);

	setContentView(R.layout.activity_main);

	Toolbar myToolbar = findViewById(R.id.toolbar);
	setSupportActionBar(myToolbar);
	getOverflowMenu();

	mBox = findViewById(R.id.main_box);
	mBox.addView(mMySurfaceView);
	registerForContextMenu(mMySurfaceView);

	// Without the status bar the toolbar is hidden as well; showToolBar can bring it back later.
	if(!mApp.isStatusBar())
		getSupportActionBar().hide();
} 

public void showToolBar() {
	getSupportActionBar().show();
}
public void showOptionsMenu() {
	getSupportActionBar().openOptionsMenu();
}

@Override
public void onCreateContextMenu(ContextMenu m, View v, ContextMenu.ContextMenuInfo ci) {
	super.onCreateContextMenu(m, v, ci);
	m.setHeaderTitle("Context Menu");
	// Both items share the surface view's id, so onContextItemSelected can tell them apart only by
	// title, which it shows in a toast.
	m.add(0, v.getId(), 0, "Action 1");
	m.add(0, v.getId(), 0, "Action 2");
}
@Override
public boolean onContextItemSelected(MenuItem mi) {
	Util.toastMsg(this, mi.getTitle().toString());
	return true;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.menu_main, menu);
	return true;
}

//onConfigurationChanged is for when the screen's flipped.
@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	Log.i(LOG_TAG, "MainActivity.onConfigurationChanged orientation=" + newConfig.orientation);
	// This runs only for configuration changes the manifest marks as handled. The activity and its
	// views are kept, so the surface view is restarted in place.
	mMySurfaceView.onRestartMySurfaceView();
}

@Override
protected void onResume() {
	super.onResume();
	Log.i(LOG_TAG, "MainActivity.onResume");

	// Orientation and power are reapplied on each resume, before the surface view resumes.
	setAppOrientation("MainActivity.onResume");

	setPower(mApp.getPowerInt());

	mMySurfaceView.onResumeMySurfaceView();
}

@Override
protected void onPause() {
	super.onPause();
	Log.i(LOG_TAG, "MainActivity.onPause");

	// Only the wake lock is released here. The keep-screen-on flag is left as it is until setPower
	// decides again in onResume.
	setDimWake(false);

	mMySurfaceView.onPauseMySurfaceView();
}

@Override
protected void onStop() {
	super.onStop();

}

@Override
protected void onDestroy() {
	super.onDestroy();
	// The clock thread and the app let go of this activity, so a later startMainActivity opens a
	// new one.
	mMySurfaceView.onStopMySurfaceView();
	// The reference is cleared only if it still points to this instance, so a newer activity that
	// registered in the meantime is kept.
	if (mApp.getMain() == this)
		mApp.setMain(null);
}


public void editAlarm() 
{ EditAlarmDlg editAlarmDlg= new EditAlarmDlg(mApp, this, mApp.mAdRequest);
	// The dialog receives the app, this activity and the app's mAdRequest.
	editAlarmDlg.show();
}


private void gotoSettings() {
	Log.i(LOG_TAG, "MainActivity.gotoSettings");
	Intent intent = new Intent(this, SettingsActivity.class);
	//Cue the next screen up into General mode
	intent.putExtra( PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName() );
	// Hide the headers list and show only the fragment
	intent.putExtra( PreferenceActivity.EXTRA_NO_HEADERS, true );
	startActivity(intent);
} 

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Handle action bar item clicks here. The action bar will
	// automatically handle clicks on the Home/Up button, so long
	// as you specify a parent activity in AndroidManifest.xml.
	int id = item.getItemId();

	switch (id) {
		case R.id.action_settings:
			gotoSettings();
			return true;

		case R.id.action_about:
			AboutBox aboutBox= new AboutBox(this);
			aboutBox.show();
			return true;

		case R.id.action_exit:
			// The ringing state is cleared first so it is not left set when Util.exit runs.
			if(mApp.isAlarmRinging()) mApp.setAlarmRinging(false);
			Util.exit();
			return true;

		case R.id.action_alarm:
			editAlarm();
			return true;
	}
 
	// Ids not matched above go to the superclass, which also handles the Home/Up button.
	return super.onOptionsItemSelected(item);
}
}
