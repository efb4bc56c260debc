package com.melnetec.superclean.api.user;

import android.content.Context;

import com.common.android.library_common.callback.HttpCallback;
import com.google.gson.reflect.TypeToken;
import com.melnetec.superclean.api.ApiClient;
import com.melnetec.superclean.bean.my.BN_Person;

import java.util.Map;

/** The user and the app config, from the app's server. */
public final class UserInfoApi {

    private UserInfoApi() {
    }

    /** The app config: a map whose "moduleSwitch" value is a JSON object of switches. */
    public static void getAppConfig(Context context, HttpCallback<Map<String, String>> cb,
                                    boolean showLoading, Object requestOwner) {
        ApiClient.call(context, "GET", "api/app/config", null,
                new TypeToken<Map<String, String>>() { }.getType(), cb);
    }

    /** A new user (uid, token, create time). */
    public static void getUserInfo(Context context, HttpCallback<BN_Person> cb, boolean showLoading,
                                   Object requestOwner) {
        ApiClient.call(context, "POST", "api/user/info", null, BN_Person.class, cb);
    }
}
