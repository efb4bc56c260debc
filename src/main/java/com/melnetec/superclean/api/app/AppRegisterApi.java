/*
 * Registers this install with the server. register puts the channel, version, sdkValue, deviceId
 * and appKey into one map. ApiClient.call then POSTs that map as a JSON object to api/app/register
 * and hands the answer's data to cb.
 */
package com.melnetec.superclean.api.app;

import android.content.Context;

import com.common.android.library_common.callback.HttpCallback;
import com.google.gson.JsonElement;
import com.melnetec.superclean.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

/** Registers this install with the app's server. */
public final class AppRegisterApi {

    private AppRegisterApi() {
    }

    /** POSTs the install's details; the server's answer reaches cb. */
    public static void register(Context context, String channel, String version, String sdkValue,
                                String deviceId, String appKey, HttpCallback<JsonElement> cb,
                                boolean showLoading, Object requestOwner) {
        Map<String, String> body = new HashMap<>();
        body.put("channel", channel);
        body.put("version", version);
        body.put("sdkValue", sdkValue);
        body.put("deviceId", deviceId);
        body.put("appKey", appKey);
        // With JsonElement.class as the type, whatever "data" holds reaches cb as a raw JSON tree.
        ApiClient.call(context, "POST", "api/app/register", body, JsonElement.class, cb);
    }
}
