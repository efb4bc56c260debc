package com.melnetec.superclean.utils;

import com.common.android.library_common.base.AppContext;
import com.melnetec.superclean.R;

/** Addresses of the pages the app shows, under the server's base address. */
public final class WebUrls {

    private WebUrls() {
    }

    public static String getUserAgreementUrl() {
        return AppContext.getContext().getString(R.string.server_base_url) + "agreement";
    }

    public static String getPrivacyPolicyUrl() {
        return AppContext.getContext().getString(R.string.server_base_url) + "privacy";
    }
}
