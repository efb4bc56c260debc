// Stand-in for the ad SDK (not served by any registry): the load callback.
package com.qb.adsdk.callback;

/** Result of an ad load. */
public interface AdLoadListener<T> {

    void onLoaded(T response);

    void onError(String slotId, int code, String message);
}
