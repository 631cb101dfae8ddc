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
    private static final String DEFAULT_URL = "http://backend.example/speedearning/json_backend.php";
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static String getUrl() {
        return System.getProperty(BACKEND_URL_PROPERTY, DEFAULT_URL);
    }

    public static void post(RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.post(getUrl(), params, responseHandler);
    }
}
