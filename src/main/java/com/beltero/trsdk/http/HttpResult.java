/*
 * Holds either a response body or an error, as chosen by the constructor used. HttpTask treats a
 * null error as success, so a null body from the transport still counts as success.
 */
package com.beltero.trsdk.http;

/* package */ class HttpResult {

    private Object value;
    private HttpException error;

    public Object getValue() {
        return value;
    }

    public HttpException getError() {
        return error;
    }

    public HttpResult(Object value) {
        this.value = value;
    }

    public HttpResult(HttpException error) {
        this.error = error;
    }
}
