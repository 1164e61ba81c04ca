/*
 * Ends the flow after the /me request. It merges the stored token into the returned user info and
 * hands the resulting JSON string to onComplete, or reports an error. Either way the dialog is
 * dismissed.
 */
package com.beltero.trsdk.auth;

import android.util.Log;

import com.beltero.trsdk.http.HttpCallback;
import com.beltero.trsdk.http.HttpException;

class UserInfoCallback implements HttpCallback {

    final AuthDialog dialog;

    final AccessToken token;

    UserInfoCallback(AuthDialog dialog, AccessToken token) {
        this.dialog = dialog;
        this.token = token;
    }

    @Override
    public void onSuccess(String data) {
        Log.d("test", "info:" + data);
        String tokenJson = dialog.buildTokenJson(data, token);
        // Null means the body was empty or not a JSON object.
        if (null == tokenJson) {
            dialog.listener.onError(new AuthError("get data error"));
            dialog.dismiss();
        } else {
            dialog.listener.onComplete(tokenJson);
            dialog.dismiss();
        }
    }

    @Override
    public void onFailure(HttpException e) {
        dialog.listener.onError(new AuthError(e.getLocalizedMessage()));
        dialog.dismiss();
    }
}
