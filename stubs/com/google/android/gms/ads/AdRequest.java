// Stand-in for the Mobile Ads SDK's ad request, which is not served here. Nothing sends it
// anywhere, so it keeps nothing of what is added to it.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
