/*
 * Wraps one HTTP GET as a Callable so httpGet can run it on an executor and wait with a timeout.
 * The result is the text from HttpClientHelper.readBody for status codes below 300, and null for
 * other statuses, a null response or any exception.
 */
package com.landara.sdk;

import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 获取任务 (Callable)
 */
final class GetTask implements Callable<String> {
    private final DefaultHttpClient client;
    private final HttpGet get;

    GetTask(DefaultHttpClient client, HttpGet get) {
        this.client = client;
        this.get = get;
    }

    private String fetch() {
        String result = null;

        try {
            HttpResponse httpResponse = client.execute(get);
            if (httpResponse != null) {
                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode < 300) {
                    result = HttpClientHelper.readBody(httpResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public final String call() {
        return fetch();
    }
}
