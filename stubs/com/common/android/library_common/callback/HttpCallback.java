// Stand-in for the maker's common library (not served by any registry): the HTTP result callback.
package com.common.android.library_common.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.android.library_common.http.bean.BN_Exception;

/** Receives one request's result; the post methods deliver it on the main thread. */
public abstract class HttpCallback<T> {

    public HttpCallback(Context context) {
    }

    protected abstract void onSuccess(T result);

    protected abstract void onError(BN_Exception e);

    public void postSuccess(final T result) {
        new Handler(Looper.getMainLooper()).post(() -> onSuccess(result));
    }

    public void postError(final BN_Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> onError(e));
    }
}
