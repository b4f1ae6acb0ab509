/*
 * Runs one JSON-over-HTTP exchange off the main thread and reports the outcome back on it. send
 * reads the server address and auth token from shared preferences on the caller's thread. It then
 * hands a prepared Gson, method, address and body to the shared pool. request performs the call,
 * parses a 2xx body as responseType or an error body as ErrorResponse, and maps exceptions to
 * codes. deliver and fail post exactly one outcome to the main looper, so listeners may touch
 * views; each get, post or put call starts its own independent request.
 */
package com.welnotro.vendor.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSerializer;
import com.welnotro.vendor.R;
import com.welnotro.vendor.model.ErrorResponse;
import com.welnotro.vendor.util.ApplicationConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one request to the server on a worker thread, with the stored auth token, and hands the
 * Gson-parsed reply or the error to the listeners on the main thread.
 */
public class SimpleHttpAgent<T> {

    /**
     * Cached pool shared by all agents: each request takes an idle or new thread, so concurrent
     * calls never queue behind one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Milliseconds, used for connecting and for each read; exceeding either raises
     * SocketTimeoutException, which is reported as 408.
     */
    private static final int TIMEOUT = 30000;

    private final Context context;
    private final String url;
    private final ResponseListener<T> listener;
    private final ContextErrorListener errorListener;
    private final Class<T> responseType;
    /**
     * Bound to the main looper whatever thread built the agent, so both callbacks always run on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SimpleHttpAgent(Context context, String url, ResponseListener<T> listener, ContextErrorListener errorListener, Class<T> responseType) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
        this.responseType = responseType;
    }

    public void get() {
        send("GET", null, null);
    }

    public void post(Object body, HashMap<String, JsonSerializer> serializers) {
        send("POST", body, serializers);
    }

    public void put(Object body, HashMap<String, JsonSerializer> serializers) {
        send("PUT", body, serializers);
    }

    private void send(final String method, Object body, HashMap<String, JsonSerializer> serializers) {
        final Gson gson = gson(serializers);
        // Serialized here on the caller's thread, so changes made to body after the call do not
        // affect what is sent.
        final String json = body == null ? null : gson.toJson(body);
        SharedPreferences preferences = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // The path is joined by plain concatenation; with no stored server URL the string resource
        // is used as the base.
        final String address = preferences.getString(ApplicationConstants.SERVER_URL, context.getString(R.string.server_url)) + url;
        // With no stored token an empty string is passed as the Authorization value.
        final String token = preferences.getString(ApplicationConstants.PREF_AUTH_TOKEN, "");
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request(gson, method, address, token, json);
            }
        });
    }

    private void request(Gson gson, String method, String address, String token, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", token);
            // Only a non-null body is written, so a GET, or a POST or PUT with a null body, sends
            // no Content-Type and no output.
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                String text = read(connection.getInputStream());
                // A blank or whitespace-only success body reaches the listener as null instead of
                // going through Gson.
                deliver(text.trim().isEmpty() ? null : gson.fromJson(text, responseType));
            } else {
                ErrorResponse error = null;
                try {
                    // Parse failures of the error body are swallowed so the HTTP status is still
                    // reported; a null error stream reads as an empty string, which Gson turns
                    // into null.
                    error = gson.fromJson(read(connection.getErrorStream()), ErrorResponse.class);
                } catch (RuntimeException ignored) {
                }
                // Example: status 401 with statusCode 0 and no debugMessage in the body yields
                // code 401 and the message "Server error 401".
                int errorCode = error != null && error.statusCode != 0 ? error.statusCode : code;
                String message = error != null && error.debugMessage != null ? error.debugMessage : "Server error " + code;
                fail(errorCode, message);
            }
        } catch (SocketTimeoutException e) {
            // This clause must stay ahead of the IOException one, since SocketTimeoutException is
            // a subclass of it.
            fail(408, "The server did not answer in time");
        } catch (IOException e) {
            fail(0, "No internet connection");
        } catch (RuntimeException e) {
            // Catches runtime failures such as a Gson syntax error on a success body, reported as
            // 500.
            fail(500, "Unreadable answer from the server");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Keys are fully qualified class names; a name that cannot be loaded is skipped silently, so
     * that type keeps Gson's default serialization.
     */
    private Gson gson(Map<String, JsonSerializer> serializers) {
        GsonBuilder builder = new GsonBuilder();
        if (serializers != null) {
            for (Map.Entry<String, JsonSerializer> entry : serializers.entrySet()) {
                try {
                    builder.registerTypeAdapter(Class.forName(entry.getKey()), entry.getValue());
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        return builder.create();
    }

    /**
     * Copies in 4096-byte chunks until read returns zero or less, closes the stream and decodes
     * the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private void deliver(final T object) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.response(object);
            }
        });
    }

    private void fail(final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                errorListener.handleError(code, message);
            }
        });
    }
}
