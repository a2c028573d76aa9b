/*
 * Stateless static helpers for strings, numbers, time, screen and app info, and process exit.
 */
package com.selretec.shared;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Small static helpers shared by the apps.
 */
public class Util {

    /**
     * Equal ignoring case; a null equals only a null.
     */
    public static boolean ceq(String a, String b) {
        // When either argument is null, the reference comparison is true only if both are null.
        if (a == null || b == null)
            return a == b;
        return a.equalsIgnoreCase(b);
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isSpace(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean hasContent(String s) {
        return !isSpace(s);
    }

    public static String intToString(int i) {
        return Integer.toString(i);
    }

    /**
     * Text that is no number gives 0.
     */
    public static int stringToInt(String s) {
        try {
            // The text is trimmed first, so " 42 " gives 42. A null makes trim throw a
            // NullPointerException, which is caught like a bad number and also gives 0.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int floatToInt(float f) {
        // Math.round rounds halves upward, so 2.5f gives 3 and -2.5f gives -2.
        return Math.round(f);
    }

    public static float intToFloat(int i) {
        return (float) i;
    }

    public static long getTicks() {
        return System.currentTimeMillis();
    }

    public static void sleep(long millis) {
        try {
            // An interrupt ends the sleep early, and the method then returns normally.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Ignore.
        }
    }

    public static boolean isLandscape(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getAndroidLevelInt() {
        return Build.VERSION.SDK_INT;
    }

    public static void toastMsg(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    public static void addLinkMovementMethod(TextView tv) {
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns "" when the version can't be read.
     */
    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "Copyright © 2011-2026", or just the one year when firstYear is this year.
     */
    public static String getCopyright(int firstYear) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // When firstYear equals the current year only that year is shown. Otherwise both years are
        // joined with a hyphen, firstYear first.
        String years = (year == firstYear) ? intToString(year) : firstYear + "-" + year;
        return "Copyright \u00A9 " + years;
    }

    public static void exit() {
        // Ends the app's own process at once, so no code after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static int dipToPixel(Context ctx, int dip) {
        // density is pixels per dip, so 10 dip at density 1.5 gives 15 px, rounded to the nearest
        // pixel.
        return Math.round(dip * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest.
     */
    public static String toTitleCaseSimple(String s) {
        StringBuilder sb = new StringBuilder();
        boolean wordStart = true;
        // Only a space starts a new word, so "hELLO wORLD" gives "Hello World", while a tab or a
        // hyphen does not start one. After a double space, the second space counts as a word start
        // and passes through unchanged.
        for (char c : s.toCharArray()) {
            sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = (c == ' ');
        }
        return sb.toString();
    }
}
