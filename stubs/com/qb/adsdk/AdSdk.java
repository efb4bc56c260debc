// Stand-in for the ad SDK (not served by any registry): the SDK entry point. Shows no ads.
package com.qb.adsdk;

/** The SDK singleton. */
public class AdSdk {

    private static final AdSdk INSTANCE = new AdSdk();

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    /** Frees the SDK's resources; this stand-in holds none. */
    public void release(Object owner) {
    }
}
