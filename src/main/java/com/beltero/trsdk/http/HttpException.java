/*
 * Unchecked wrapper that the transport throws on failure and that HttpTask turns into an onFailure
 * call.
 */
package com.beltero.trsdk.http;

public class HttpException extends RuntimeException {

    public HttpException() {
        super();
    }

    public HttpException(Throwable exception) {
        super(exception);
    }
}
