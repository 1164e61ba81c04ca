/*
 * Collects request headers in one map and hands out that same map, so headers put later still show
 * in it.
 */
package com.beltero.trsdk.http;

import android.support.v4.util.ArrayMap;

/**
 * The headers of a request. Its callers carry their parameters in the URL
 * and the headers, so a POST writes an empty body.
 */
public class RequestParams {

    private final ArrayMap<String, String> headers = new ArrayMap<>();

    /**
     * A repeated name replaces its earlier value, since the map keeps one value per name.
     */
    public void put(String name, String value) {
        headers.put(name, value);
    }

    public ArrayMap<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return "";
    }
}
