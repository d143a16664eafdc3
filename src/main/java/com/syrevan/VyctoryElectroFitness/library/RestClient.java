package com.syrevan.VyctoryElectroFitness.library;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * The app's one HTTP client. Every request carries currentToken in its Authorization header.
 */
public class RestClient {

    public static String currentToken;

    private static final AsyncHttpClient client = new AsyncHttpClient();

    // The JVM property restclient.baseUrl, when set, replaces the base address of every request,
    // so that runs and tests reach a server on this machine.
    private static String getAbsoluteUrl(String baseUrl, String url) {

        return System.getProperty("restclient.baseUrl", baseUrl) + url;
    }

    private static Header[] authorization() {

        return new Header[]{new BasicHeader("Authorization", currentToken == null ? "" : currentToken)};
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {

        client.get(null, getAbsoluteUrl(Constants.BASE_URL, url), authorization(), params, responseHandler);
    }

    public static void postJson(Context context, String baseUrl, String url, HttpEntity entity, ResponseHandlerInterface responseHandler) {

        client.post(context, getAbsoluteUrl(baseUrl, url), authorization(), entity, Constants.CONTENT_TYPE_JSON, responseHandler);
    }
}
