/*
 * Posts a JSON body to the verification URL, taken from the application's string resources, on a
 * new thread for each call. It hands the outcome to a NetCallback on the main thread through one
 * shared handler. Success means HTTP 200, with the body read as UTF-8 text; any other status or an
 * IOException becomes an onFailure message.
 */
package com.evrovex.lhrealnamesdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.evrovex.UnityApplication;
import com.evrovex.lhrealnamesdk.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 实名认证请求: 在子线程发出, 回调在主线程
 */
public class HttpRequestUtil {
    /**
     * Bound to the main looper at class load, so callbacks run on the main thread whichever thread
     * called verifyIdcard.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void verifyIdcard(JSONObject params, NetCallback callback) {
        // The URL is read on the calling thread before the worker starts, so
        // UnityApplication.mInstance must already be set.
        String url = UnityApplication.mInstance.getString(R.string.real_name_verify_url);
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds each for connecting and for reading; when either runs out, the
                // resulting IOException reaches onFailure.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    String body = read(conn.getInputStream());
                    sMainHandler.post(() -> callback.onSuccess(body));
                } else {
                    // A non-200 status, say 500, reaches the callback as the text "HTTP 500" and
                    // the body is not read.
                    sMainHandler.post(() -> callback.onFailure("HTTP " + code));
                }
                conn.disconnect();
            } catch (IOException e) {
                sMainHandler.post(() -> callback.onFailure(e.toString()));
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Bytes are gathered first and decoded once, so a UTF-8 character split across two
            // 4096-byte reads still decodes intact.
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public interface NetCallback {
        void onSuccess(String response);

        void onFailure(String response);
    }
}
