// Stand-in for the Mobile Ads SDK's ad request, which is not served here. It keeps what was
// added to it; nothing sends it anywhere.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    final Set<String> testDevices;
    final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        testDevices = new HashSet<String>(builder.testDevices);
        networkExtras = new HashMap<Class<?>, Bundle>(builder.networkExtras);
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<String>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
