/*
 * Carries one text message to BaseAuthListener.onError explaining why authorization ended.
 */
package com.beltero.trsdk.auth;

public class AuthError {

    public String errorMsg;      //error description

    public AuthError(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
