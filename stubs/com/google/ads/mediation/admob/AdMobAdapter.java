// Stand-in for the Mobile Ads SDK's AdMob adapter, which is not served here: only its class is
// passed, as the key of the network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
