/*
 * Runnable that sends one POST through HttpClientHelper.httpPost and discards the response;
 * postAsync runs it on the shared pool.
 */
package com.landara.sdk;

/**
 * 请求实现线程
 */
final class PostTask implements Runnable {

    private final String url;
    private final byte[] body;

    PostTask(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }

    @Override
    public final void run() {
        HttpClientHelper.httpPost(url, body);
    }
}
