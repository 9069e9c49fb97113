/*
 * Runs each POST on a shared daemon thread pool and delivers the outcome on the main thread
 * through RequestCallBack. HTTP 200 gives onSuccess with the status and body text; any other
 * result gives onFailure with an HttpException. The static read helper drains a stream as UTF-8
 * and closes it, and RemoteClient.fetch uses it for its own replies.
 */
package com.ixtetro.network.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixtetro.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts requests to the plug cloud: the parameters as a JSON body, the reply text handed back on
 * the main thread.
 */
public class NetUtils {
    private static final String TAG = "NetUtils";
    /**
     * Milliseconds, set for both connecting and reading, so an unreachable cloud ends in onFailure
     * instead of holding a pool thread indefinitely.
     */
    private static final int TIMEOUT = 10000;

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Every callback goes through this handler, so callers can update views directly from it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NetUtils(Context context) {
    }

    public void doPost(final String url, final JSONObject params, final RequestCallBack<String> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    // The params object is sent as its JSON text in UTF-8; closing the stream
                    // finishes the body before the response code is read.
                    out.write(params.toJSONString().getBytes("UTF-8"));
                    out.close();

                    final int status = connection.getResponseCode();
                    // Any status but 200 is a failure carrying that code; return skips reading the
                    // body, and the finally block still disconnects.
                    if (status != HttpURLConnection.HTTP_OK) {
                        fail(callBack, new HttpException(status, "HTTP " + status));
                        return;
                    }
                    final String text = read(connection.getInputStream());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The text is read on the pool thread first, so only the callback
                            // itself runs on the main thread.
                            callBack.onSuccess(new ResponseInfo<String>(status, text));
                        }
                    });
                } catch (IOException e) {
                    LogUtil.e(TAG, "post " + url + " failed: " + e);
                    // Connect, timeout and read errors are wrapped in HttpException and reach
                    // onFailure on the main thread.
                    fail(callBack, new HttpException(e));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Posts instead of calling directly, so failures reach the caller on the same main thread as
     * successes.
     */
    private void fail(final RequestCallBack<String> callBack, final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop. Bytes are collected first and
            // decoded once, so a multi-byte UTF-8 character split across two chunks still decodes
            // correctly.
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), "UTF-8");
        } finally {
            // Closed in finally, so the stream is released even when reading throws.
            in.close();
        }
    }
}
