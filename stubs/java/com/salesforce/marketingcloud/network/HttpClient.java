/*
 * Stand-in for the Marketing Cloud core's HTTP client (the core is not served by a registry): sends a Request with
 * HttpURLConnection on a worker thread and hands the Response (or null when the call failed) to the listener on
 * the main looper.
 */
package com.salesforce.marketingcloud.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.salesforce.marketingcloud.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {

    private static final String TAG = Logger.makeLogTag(HttpClient.class);
    private static final int TIMEOUT_MS = 30 * 1000;

    public interface ResponseListener {
        void onResponse(Response response);
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void send(@NonNull final Request request, @NonNull final ResponseListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = execute(request);
                } catch (IOException e) {
                    Logger.w(TAG, e, "%s %s failed.", request.method(), request.url());
                }
                final Response result = response;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(result);
                    }
                });
            }
        });
    }

    private Response execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.method());
            for (Map.Entry<String, List<String>> header : request.headers().entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            if (request.body() != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.contentType());
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(request.body().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();

            // Header names are matched without case (the task looks up "Retry-After"); the status line has no name.
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), new ArrayList<>(header.getValue()));
                }
            }
            return new BaseResponse.Builder()
                    .setCode(code)
                    .setMessage(connection.getResponseMessage())
                    .setBody(in == null ? null : readAll(in))
                    .setHeaders(headers)
                    .build();
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
