/*
 * Receives the outcome of an asynchronous request from HttpTask on the main thread: either the
 * body string or the failure.
 */
package com.beltero.trsdk.http;

public interface HttpCallback {

    /**
     * Get json string on success
     */
    void onSuccess(String data);

    /**
     * Get exception on failure
     */
    void onFailure(HttpException e);
}
