package com.evrerex.does.speedearning.Server;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The one backend every screen talks to. Its URL is a setting: the system property
 * "speedearning.backend.url" when set, else the production host.
 */
public class Server {
    public static final String BACKEND_URL_PROPERTY = "speedearning.backend.url";
    private static final String DEFAULT_URL = "https://backend.example/speedearning/json_backend.php";

    public static String getUrl() {
        return System.getProperty(BACKEND_URL_PROPERTY, DEFAULT_URL);
    }

    public static void post(RequestParams params, JsonHttpResponseHandler responseHandler) {
        // A client of its own for each call: the calls of one client share one HttpContext,
        // and calls running at once would read each other's connection from it.
        new AsyncHttpClient().post(getUrl(), params, responseHandler);
    }
}
