/*
 * Both methods block until the whole body is read, and the implementation signals failure by
 * throwing HttpException.
 */
package com.beltero.trsdk.http;

/**
 * HTTP transport layer, encapsulating the format in
 * which HTTP requests are sent
 */
public interface HttpTransport {

    String get(String url);

    String post(String url, RequestParams params);
}
