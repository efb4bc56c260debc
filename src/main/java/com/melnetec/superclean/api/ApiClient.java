/*
 * Runs HTTP calls to the app's server off the main thread. call builds the url from the
 * server_base_url string plus path and turns any body into JSON with Gson. It then starts a new
 * thread for each request. There fetch does the HTTP exchange and returns the body text; call
 * reads its "data" member as the given type. Every exception on that thread, an HTTP error
 * included, is turned into a BN_Exception and goes to cb.postError.
 */
package com.melnetec.superclean.api;

import android.content.Context;

import com.common.android.library_common.callback.HttpCallback;
import com.common.android.library_common.http.bean.BN_Exception;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melnetec.superclean.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls the app's server (R.string.server_base_url) on a background thread. Answers are JSON
 * {"data": ...}; the data, read as the given type, goes to the callback on the main thread.
 */
public final class ApiClient {

    private static final Gson GSON = new Gson();

    private ApiClient() {
    }

    /** Sends body (null for none) as JSON to path with method; failures reach cb.onError. */
    public static <T> void call(Context context, String method, String path, Object body, Type type,
                                HttpCallback<T> cb) {
        String url = context.getString(R.string.server_base_url) + path;
        // The body is made into JSON on the caller's thread, so a body Gson cannot serialise
        // throws to the caller before any request starts.
        String json = body == null ? null : GSON.toJson(body);
        new Thread(() -> {
            try {
                // An answer that is not a JSON object makes getAsJsonObject throw, so it reaches
                // postError. An object with no "data" member gives a null element here.
                JsonElement data = JsonParser.parseString(fetch(url, method, json)).getAsJsonObject().get("data");
                T result = GSON.fromJson(data, type);
                cb.postSuccess(result);
            } catch (Exception e) {
                // Some exceptions have no message, so the exception's toString is used in its
                // place.
                cb.postError(new BN_Exception(e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }).start();
    }

    private static String fetch(String url, String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each timeout is 5000 ms: one for connecting and one for waiting between reads. A
            // slow server ends in an exception and so in postError.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Integer division keeps only the status class: 204 / 100 is 2 and is read, while 404
            // / 100 is 4 and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The body is copied in chunks of 4096 bytes and decoded only at the end, so a
                // UTF-8 character split across two chunks is still decoded whole.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // This runs on success and on every exception path alike.
            connection.disconnect();
        }
    }
}
