package com.evrerex.does.speedearning.Server;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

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

    /**
     * The screens' response handler: a call with no reply, or a JSON error reply, reaches the
     * String onFailure as any other failure does.
     */
    public static class ResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
        }
    }
}
