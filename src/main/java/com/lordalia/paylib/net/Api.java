/*
 * Sends the payment calls and brings their results back to the main thread. Each public method
 * passes a path and its parameters to post, which queues request on the shared single-thread
 * executor. request does the HTTP work there and returns a Runnable holding the outcome. post then
 * hands that Runnable to the main looper, so onSuccess, onFail or onError runs on the main thread.
 * The singleton owns that executor and handler, which every caller shares.
 */
package com.lordalia.paylib.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lordalia.paylib.utils.LOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the payment server, whose base address is the system property SERVER_PROPERTY
 * (e.g. -Dlordalia.pay.server=http://127.0.0.1:8091). Each request POSTs its parameters as a form
 * on a background thread; a reply whose JSON "status" is not "0" is a refusal and goes to onFail.
 */
public class Api {
    private static final String TAG = "Api";
    public static final String SERVER_PROPERTY = "lordalia.pay.server";
    /** onError code when the server cannot be reached or is not set. */
    public static final int NETWORK_ERROR = -1;

    /**
     * One instance for the process; getInstance ignores the context it is given.
     */
    private static Api mInstance;
    /**
     * A single thread runs requests one at a time in the order they were posted, so a slow request
     * delays every request queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized Api getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Api();
        }
        return mInstance;
    }

    public void getPayConfigs(Map<String, String> params, TaskCallback<String> callback) {
        post("/getPayConfigs", params, callback);
    }

    public void createPreOrder(Map<String, String> params, TaskCallback<String> callback) {
        post("/createPreOrder", params, callback);
    }

    public void queryOrderResult(Map<String, String> params, TaskCallback<String> callback) {
        post("/queryOrderResult", params, callback);
    }

    private void post(final String path, final Map<String, String> params, final TaskCallback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An IOException, including an unset server, is caught inside request and turned
                // into a NETWORK_ERROR result, not thrown here.
                final Runnable result = request(path, params, callback);
                mainHandler.post(result);
            }
        });
    }

    /**
     * Runs on the executor thread and only decides the outcome; the returned Runnable is what
     * calls back, later, on the main thread.
     */
    private static Runnable request(String path, Map<String, String> params, final TaskCallback<String> callback) {
        String server = System.getProperty(SERVER_PROPERTY);
        int code;
        String text;
        try {
            // Thrown so that a missing server goes through the same catch as a network failure and
            // reaches onError as NETWORK_ERROR.
            if (server == null || server.isEmpty()) {
                throw new IOException("no payment server set");
            }
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as empty: {"a":"1","b":null} gives the body "a=1&b=".
                form.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            String query = form.build().getEncodedQuery();
            // An empty map builds no query, so the body is then empty.
            byte[] body = (query == null ? "" : query).getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            code = connection.getResponseCode();
            // Only a 2xx reply body is read; any other status leaves text null, so onError gets
            // that status, such as 404.
            text = code / 100 == 2 ? read(connection.getInputStream()) : null;
            connection.disconnect();
        } catch (IOException e) {
            LOG.w(TAG, path + " failed: " + e);
            code = NETWORK_ERROR;
            text = null;
        }
        final int status = code;
        final String reply = text;
        return new Runnable() {
            @Override
            public void run() {
                // Checked in this order: no reply goes to onError, then a refused reply to onFail,
                // and anything else to onSuccess.
                if (reply == null) {
                    callback.onError(status);
                } else if (refused(reply)) {
                    callback.onFail(reply);
                } else {
                    callback.onSuccess(reply);
                }
            }
        };
    }

    private static boolean refused(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            // Example: {"status":"0"} and a reply without status are successes, {"status":"1001"}
            // is a refusal, and text that is not JSON counts as success.
            return json.has("status") && !"0".equals(json.optString("status"));
        } catch (JSONException e) {
            return false;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
