package com.landara.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;

/**
 * Reads a body in the encoding that httpGet asks for, gzip.
 */
final class RequestedEncodingEntity extends InflatingEntityWrapper {

    RequestedEncodingEntity(HttpEntity entity) {
        super(entity);
    }

    @Override
    final InflaterInputStream wrapInflater(InputStream input) throws IOException {
        return new GZIPInputStream(input);
    }
}
