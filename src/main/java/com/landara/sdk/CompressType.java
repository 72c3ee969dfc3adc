package com.landara.sdk;

/**
 * How a response body is encoded: plain, in the encoding httpGet asks for, or deflate.
 */
enum CompressType {
    NONE, REQUESTED, DEFLATE
}
