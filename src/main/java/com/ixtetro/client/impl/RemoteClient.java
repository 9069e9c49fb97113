/*
 * Turns each library call into one HTTP request run on a shared daemon thread pool, then hands the
 * parsed reply back through a main-thread Handler. Each public method builds a path, and for a
 * POST a fastjson body from the page, then passes request an Answer that pulls its list or remote
 * out of the reply. request calls fetch, derives the errcode and posts the result to the main
 * looper, so every callback runs on the main thread, failures included, with -1 and null data.
 * exactMatchReomtes also writes next_key back into the caller's page before calling back.
 */
package com.ixtetro.client.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.client.IRemoteClient;
import com.ixtetro.network.service.NetUtils;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.MatchPage;
import com.ixtetro.remote.entity.Page;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.utils.LogUtil;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP client of the IR code library. The base URL comes from the system property
 * "smallhost.irlib.url". Requests run on a background thread; answers are JSON objects with an
 * "errcode" (0 = success) and the data under "brands", "remotes" or "remote".
 */
public class RemoteClient implements IRemoteClient {
    private static final String TAG = "RemoteClient";
    /**
     * Used when the system property is unset; baseUrl is read once per instance, so a property set
     * later only affects clients built after it.
     */
    private static final String DEFAULT_URL = "http://127.0.0.6:8086/irlib";
    /**
     * Reported when no JSON came back: a connect or read failure, a status other than 200, or a
     * body that fastjson could not parse.
     */
    private static final int ERR_NET = -1;
    /**
     * Milliseconds, applied in fetch to both connecting and reading, so a stalled request ends
     * after about 10 s per phase and reports -1.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Shared by all instances; the cached pool starts threads as needed, and daemon threads do not
     * keep the process alive for an unfinished request.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Posts every answer to the main looper, whichever pool thread produced it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String baseUrl;

    public RemoteClient(Context context) {
        baseUrl = System.getProperty("smallhost.irlib.url", DEFAULT_URL);
    }

    /** Gets the answer on the main thread; json is null when the library gave none. */
    private interface Answer {
        void onAnswer(int errcode, JSONObject json);
    }

    @Override
    public void getDataBrands(int applianceType, int from, String keyword, final CallbackOnBrandLoaded callback) {
        // The keyword is URL-encoded and null becomes an empty string; e.g. type 1, from 0 and
        // keyword "a b" give /brands?appliance_type=1&from=0&keyword=a+b.
        String path = "/brands?appliance_type=" + applianceType + "&from=" + from
                + "&keyword=" + encode(keyword == null ? "" : keyword);
        request(path, null, new Answer() {
            @Override
            public void onAnswer(int errcode, JSONObject json) {
                // The list is null when the reply is missing or has no brands array, even when
                // errcode is 0, so callers must check both.
                callback.onBrandLoaded(errcode, list(json, "brands", Brand.class));
            }
        });
    }

    @Override
    public void searchOfficial(Page page, final CallbackOnSearchDone callback) {
        request("/remotes/search", JSON.toJSONString(page), new Answer() {
            @Override
            public void onAnswer(int errcode, JSONObject json) {
                callback.onSearchDone(errcode, list(json, "remotes", Remote.class));
            }
        });
    }

    @Override
    public void exactMatchReomtes(final MatchPage page, final CallbackOnMatchDone callback) {
        request("/remotes/match/exact", JSON.toJSONString(page), new Answer() {
            @Override
            public void onAnswer(int errcode, JSONObject json) {
                // next_key is written into the caller's own page object before the callback, so
                // the next call with the same page asks about the next key; without the field the
                // page keeps its old value.
                if (json != null && json.containsKey("next_key")) {
                    page.setNext_key(json.getIntValue("next_key"));
                }
                callback.onMatchDone(errcode, list(json, "remotes", Remote.class));
            }
        });
    }

    @Override
    public void autoMatchRemotes(Page page, final CallbackOnAutoMatchDone callback) {
        request("/remotes/match/auto", JSON.toJSONString(page), new Answer() {
            @Override
            public void onAnswer(int errcode, JSONObject json) {
                callback.onAutoMatchDone(errcode, list(json, "remotes", Remote.class));
            }
        });
    }

    @Override
    public void download_reomte(String remoteId, final CallBackOnRemoteDownloaded callback) {
        request("/remotes/" + encode(remoteId == null ? "" : remoteId), null, new Answer() {
            @Override
            public void onAnswer(int errcode, JSONObject json) {
                Remote remote = null;
                // The remote is read only on success; a reply with a nonzero errcode yields null
                // even if it carries a remote.
                if (errcode == 0 && json != null) {
                    remote = json.getObject("remote", Remote.class);
                }
                callback.onRemoteDownloaded(errcode, remote);
            }
        });
    }

    /**
     * Shared by the list answers: null for a null reply or a missing array, else each element of
     * the array mapped to type.
     */
    private static <T> List<T> list(JSONObject json, String name, Class<T> type) {
        if (json == null || json.getJSONArray(name) == null) {
            return null;
        }
        return json.getJSONArray(name).toJavaList(type);
    }

    /**
     * Java requires every platform to support UTF-8, so the fallback that sends the text unencoded
     * should not be reached.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** GET when body is null, else POST of the JSON body; the answer goes to the main thread. */
    private void request(final String path, final String body, final Answer answer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    // Any exception from connecting, a non-200 status or parsing is caught and
                    // logged here, leaving json null.
                    json = JSON.parseObject(fetch(baseUrl + path, body));
                } catch (Exception e) {
                    LogUtil.e(TAG, "request " + path + " failed: " + e);
                }
                final JSONObject result = json;
                // A reply with no errcode field counts as 0, success, because getIntValue gives 0
                // for a missing key.
                final int errcode = json == null ? ERR_NET : json.getIntValue("errcode");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(errcode, result);
                    }
                });
            }
        });
    }

    /**
     * Runs on the pool thread. It throws on any status but 200, so request turns that into -1, and
     * it disconnects in finally whether or not it succeeds.
     */
    private static String fetch(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            // NetUtils.read decodes the body as UTF-8 and closes the stream.
            return NetUtils.read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
