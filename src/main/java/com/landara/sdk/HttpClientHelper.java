/*
 * Sends HTTP GET and POST requests with Apache HttpClient, creating a new DefaultHttpClient for
 * each call and shutting its connection manager down afterwards. Header names and values, client
 * parameter keys and charset names come from decodeString, which rebuilds them from encodedStrings
 * at each use. httpGet runs a GetTask on a throwaway single-thread executor to enforce an overall
 * timeout; postAsync hands a PostTask to a shared cached pool, which calls httpPost. readBody
 * turns a response into text, choosing a charset and an entity wrapper from response headers and
 * then searching the body itself for another charset.
 */
package com.landara.sdk;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求Helper类
 */
public final class HttpClientHelper {
    /**
     * Read by decodeString, and several entries are also passed directly as its arguments, so
     * changing one byte can alter many strings at once.
     */
    private static final byte[] encodedStrings = { 76, -79, -82, -15, -37, 7, -17, -1, 14, -15, 55, -12, 0, 4, 66,
            -53, -12, 1, 0, 9, 2, -17, 11, -6, 1, 64, -70, 11, -4, 8, -10, -6, 1, 1, 14, 25, -11, -5, 7, -17, -1,
            14, -15, 55, -19, 17, -7, -15, 0, 4, 3, 6, 2, -19, 11, -6, 1, 63, -64, 12, -17, 15, -15, 71, -70, -1, 2,
            13, 4, -12, -34, 0, -2, -11, -4, 71, -24, -41, 11, -12, 11, -5, -5, 7, -44, 1, -6, 15, -9, -6, 71, -39,
            -37, 9, 11, -5, 7, -17, -1, 14, -15, 23, -49, 8, -15, 19, 65, -12, 0, 4, 66, -69, 4, 12, -8, 6, -15, 70,
            -70, 11, -4, 8, -10, -6, 1, -1, -1, -6, 11, -19, 15, -44, 1, -6, 15, -9, -6, 71, -24, -41, 11, -12, 11,
            -5, -5, 7 };
    /**
     * Masked with constants to form decodeString arguments; it is only read in this class.
     */
    private static int seed = 'Þ';
    /**
     * Shared cached pool for postAsync; threads are created on demand and reused, and the pool is
     * never shut down here.
     */
    private static final ExecutorService executor = Executors
            .newCachedThreadPool();

    // Decodes an obfuscated string from the byte table.
    private static String decodeString(int base, int offset, int lengthDelta) {
        int pos = 131 - offset;
        byte[] table = encodedStrings;
        int len = 24 - lengthDelta;
        int value = base + 34;
        byte[] buffer = new byte[len];
        int last = len - 1;
        int index;
        if (table == null) {
            index = 0;
            value = pos + -last;
            pos++;
        } else {
            index = 0;
        }
        while (true) {
            buffer[index] = (byte) value;
            if (index == last) {
                return new String(buffer, 0);
            }
            byte next = table[pos];
            index++;
            pos++;
            value += -next;
        }
    }

    /**
     * 发送get请求
     * 
     * @param url
     * @param timeout
     * @return 响应数据
     */
    public static String httpGet(String url, long timeout) {
        // Returns the body text, or null on timeout, a status of 300 or more, or any failure;
        // timeout is in milliseconds, and values above Integer.MAX_VALUE wrap when cast for the
        // client parameters.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // Both client parameters get the same timeout value.
            httpClient.getParams().setParameter(
                    decodeString(encodedStrings[117], -encodedStrings[76],
                            -encodedStrings[37]), (int) timeout);
            httpClient.getParams().setParameter(
                    decodeString(encodedStrings[117], 120,
                            encodedStrings[17]), (int) timeout);
            HttpGet get = new HttpGet(url);
            // httpPost adds the same header pair, and readBody looks for this value as a token in
            // one response header.
            get.addHeader(
                    decodeString(31, 61, encodedStrings[19]),
                    decodeString(-encodedStrings[111], -encodedStrings[111] | 0x12,
                            (-encodedStrings[111] | 0x12) & 0x3c));
            Callable<String> task = new GetTask(httpClient, get);
            // A separate executor per call lets future.get put a wall-clock limit on both execute
            // and reading the body.
            ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
            Future<String> future = singleExecutor.submit(task);
            // The executor's thread ends once the task has run.
            singleExecutor.shutdown();
            // On timeout the exception is caught below and null returned; the task is not
            // cancelled, and the finally block shuts the connection manager down while the task
            // may still be running.
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on every path, so each call's client releases its connections whether the
                // request succeeded, failed or timed out.
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 提交任务异步执行POST请求
     */
    public static void postAsync(String url, byte[] bytes) {
        // Returns at once; the response and any error are dropped inside httpPost, so the caller
        // gets no result.
        PostTask task = new PostTask(url, bytes);
        executor.execute(task);
    }

    public static String httpPost(String url, byte[] bytes) {
        // Sends bytes as the raw body with two extra headers and returns the text in a fixed
        // charset, or null for a status of 300 or more, a null response or any exception; unlike
        // httpGet it sets no timeouts and does not use readBody.
        String result = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new ByteArrayEntity(bytes));
            httpPost.addHeader(
                    decodeString(31, 61, encodedStrings[19]),
                    decodeString(-encodedStrings[111], -encodedStrings[111] | 0x12,
                            (-encodedStrings[111] | 0x12) & 0x3c));
            // readBody looks up the charset under this same header name.
            httpPost.addHeader(
                    decodeString(33, 47, encodedStrings[59]),
                    decodeString(encodedStrings[57], seed & 373,
                            encodedStrings[12]));
            HttpResponse response = httpClient.execute(httpPost);
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode < 300) {
                    HttpEntity resEntity = response.getEntity();
                    // The same charset name is readBody's fallback.
                    result = EntityUtils.toString(resEntity,
                            decodeString(51, 98, encodedStrings[105]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Works in three stages: take a charset from one response header or use a fixed fallback,
     * choose an entity wrapper from another header, then, if the text contains a marker, look for
     * a charset between marker pairs and decode the same bytes again with the first candidate that
     * works. A null response or a read failure yields an empty string.
     */
    static String readBody(HttpResponse httpResponse) {
        if (httpResponse == null) {
            return "";
        }
        String result = null;
        String charset = null;

        CompressType compressType = CompressType.NONE;
        // Only the first header whose value contains the token is used (see the break below).
        Header[] headerCharsets = httpResponse.getHeaders(decodeString(33, 47,
                encodedStrings[59]));
        if (headerCharsets != null && headerCharsets.length != 0) {
            for (Header header : headerCharsets) {
                if (StringUtils.contains(header.getValue(),
                        decodeString(encodedStrings[106], seed & 0x17f,
                                (seed & 0x17f) & 0x30))) {
                    String tmp = StringUtils.substringAfter(header.getValue(),
                            decodeString(encodedStrings[106], seed & 0x17f,
                                    (seed & 0x17f) & 0x30));
                    // When the text after the first token is empty, two more prefixes are tried in
                    // turn; substringAfter returns an empty string when its separator is missing,
                    // which moves on to the next try.
                    if (StringUtils.isEmpty(tmp)) {
                        tmp = StringUtils.substringAfter(header.getValue(),
                                decodeString(33, 127, 16));
                    }
                    if (StringUtils.isEmpty(tmp)) {
                        tmp = StringUtils.substringAfter(header.getValue(),
                                decodeString(33, 36, seed & 0x30));
                    }

                    // substringBefore returns the whole string when the terminator is absent, so a
                    // value with no terminator is kept whole.
                    tmp = StringUtils
                            .substringBefore(tmp, decodeString(
                                    encodedStrings[35], 47,
                                    encodedStrings[101]));
                    // tmp is null only for a null header value; an empty charset sends control to
                    // the fallback below.
                    charset = tmp == null ? StringUtils.EMPTY : tmp.trim();
                    break;
                }
            }
        }

        if (StringUtils.isEmpty(charset)) {
            charset = decodeString(51, 98, encodedStrings[105]);
        }

        // The first header whose value matches either token decides the wrapper, and for each
        // header the first token is checked before the second.
        Header[] headers = httpResponse.getHeaders(decodeString(33,
                encodedStrings[12], encodedStrings[29]));
        if (headers != null && headers.length != 0) {
            for (Header header : headers) {
                if (StringUtils.contains(header.getValue(), decodeString(-encodedStrings[111],
                        -encodedStrings[111] | 0x12, (-encodedStrings[111] | 0x12) & 0x3c))) {
                    compressType = CompressType.REQUESTED;
                    break;
                }
                if (StringUtils.contains(
                        header.getValue(),
                        decodeString(encodedStrings[14],
                                encodedStrings[51],
                                encodedStrings[45]))) {
                    compressType = CompressType.DEFLATE;
                    break;
                }
            }
        }

        byte[] responseBytes = null;
        try {
            switch (compressType) {
            case REQUESTED:
                responseBytes = EntityUtils
                        .toByteArray(new RequestedEncodingEntity(httpResponse
                                .getEntity()));
                break;
            case DEFLATE:
                responseBytes = EntityUtils
                        .toByteArray(new DeflateAwareEntity(httpResponse
                                .getEntity()));
                break;
            // With no matching header the entity bytes are read unchanged.
            default:
                responseBytes = EntityUtils.toByteArray(httpResponse
                        .getEntity());
                break;
            }
            // An unsupported charset name throws here, and the catch turns that into an empty
            // string.
            result = new String(responseBytes,
                    charset);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        // The marker and the start token given to substringsBetween below come from identical
        // arguments, so they are the same string.
        String marker = decodeString(seed & 59, (seed & 59) + 3, 51 & seed);

        // The conditional gives false when result or marker is null, so no search happens then.
        if (result != null && marker != null ? result.indexOf(marker) >= 0
                : false) {
            String[] tmpArray = StringUtils
                    .substringsBetween(result,
                            decodeString(59 & seed, (59 & seed) + 3, 51 & seed),
                            decodeString(61 & seed, 47,
                                    encodedStrings[101]));
            // substringsBetween returns null when no complete start/end pair is found, and the
            // text from the header charset is kept.
            if (tmpArray == null)
                return result;

            // Each enclosed section is checked for the token used in the header search, then cut
            // at the same terminator and at a second cut token, so the first section that yields a
            // usable charset wins.
            for (String tmp : tmpArray) {
                if (StringUtils.contains(tmp,
                        decodeString(encodedStrings[106], seed & 0x17f,
                                (seed & 0x17f) & 0x30))) {
                    tmp = StringUtils
                            .substringAfter(tmp,
                                    decodeString(
                                            encodedStrings[106],
                                            seed & 0x17f,
                                            (seed & 0x17f) & 0x30));
                    String suffix2 = decodeString(encodedStrings[35],
                            47, encodedStrings[101]);
                    if (tmp != null && suffix2 != null) {
                        if (tmp.indexOf(suffix2) >= 0) {
                            tmp = StringUtils
                                    .substringBefore(tmp,
                                            decodeString(
                                                    encodedStrings[35],
                                                    47,
                                                    encodedStrings[101]));
                        }
                    }

                    byte t1 = encodedStrings[12];
                    String cutToken = decodeString(t1, t1 | 98,
                            encodedStrings[101]);
                    if (tmp != null && cutToken != null) {
                        if (tmp.indexOf(cutToken) >= 0) {
                            tmp = StringUtils
                                    .substringBefore(tmp,
                                            decodeString(
                                                    encodedStrings[12],
                                                    encodedStrings[12] | 98,
                                                    encodedStrings[101]));
                        }
                    }

                    // A candidate that names no supported charset throws; the error is printed and
                    // the loop goes on to the next section.
                    if (StringUtils.isNotEmpty(tmp)) {
                        try {
                            return new String(responseBytes,
                                    tmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Reached when there is no marker, no section or no usable candidate, so the text from the
        // header or fallback charset is returned.
        return result;
    }
}
