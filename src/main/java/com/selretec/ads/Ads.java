package com.selretec.ads;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

/**
 * The app's ad request helpers.
 */
public class Ads {
    public enum AdType { PERSONALIZED, NON_PERSONALIZED }

    public static void addTestDevices(AdRequest.Builder builder) {
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
    }

    /**
     * The network extras that ask AdMob for non-personalized ads.
     */
    public static Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
