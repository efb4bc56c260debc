// Stand-in for the ad SDK (not served by any registry): its user/identity settings. Shows no ads.
package com.qb.adsdk;

import java.util.Map;
import java.util.UUID;

/** The SDK's identity: an id for this run; user id and properties are accepted and dropped. */
public class u {

    private static final u INSTANCE = new u();

    private final String id = UUID.randomUUID().toString();

    /** The instance. */
    public static u l() {
        return INSTANCE;
    }

    /** The SDK's id, made once per process. */
    public String h() {
        return id;
    }

    /** Sets the user id. */
    public void e(String userId) {
    }

    /** Sets user properties. */
    public void a(Map<String, String> userProps) {
    }
}
