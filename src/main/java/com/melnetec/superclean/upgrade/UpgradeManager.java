package com.melnetec.superclean.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.common.android.library_common.callback.HttpCallback;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util.ToastUtils;
import com.google.gson.JsonObject;
import com.melnetec.superclean.api.ApiClient;

/** Asks the app's server for the newest version and offers it when it is newer than this one. */
public class UpgradeManager {

    private final Context context;

    private UpgradeManager(Context context) {
        this.context = context;
    }

    /** The context must be an Activity: the offer is a dialog. */
    public static UpgradeManager getInstance(Context context) {
        return new UpgradeManager(context);
    }

    /** Shows the offer of a newer version; else, unless silent, says this one is the newest. */
    public void checkUpgrade(final boolean silent) {
        ApiClient.call(context, "GET", "api/app/upgrade", null, JsonObject.class,
                new HttpCallback<JsonObject>(context) {
                    @Override
                    protected void onSuccess(JsonObject newest) {
                        if (newest.get("versionCode").getAsInt() > installedVersionCode()) {
                            showUpgradeDialog(newest.get("versionName").getAsString(),
                                    newest.get("downloadUrl").getAsString());
                        } else if (!silent) {
                            ToastUtils.show(context, "已是最新版本");
                        }
                    }

                    @Override
                    protected void onError(BN_Exception e) {
                        // No answer: nothing to offer.
                    }
                });
    }

    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showUpgradeDialog(String versionName, final String downloadUrl) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + versionName)
                .setMessage("是否下载新版本？")
                .setPositiveButton("立即更新", (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))))
                .setNegativeButton("以后再说", null)
                .show();
    }
}
