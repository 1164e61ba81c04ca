/*
 * Receives the single outcome of an authorize call: a result, an error, or a user cancel.
 */
package com.beltero.trsdk.auth;

public interface BaseAuthListener {

    /**
     * In this flow the object is the merged token and user-info JSON string.
     */
    void onComplete(Object token);

    void onError(AuthError e);

    void onCancel();

}
