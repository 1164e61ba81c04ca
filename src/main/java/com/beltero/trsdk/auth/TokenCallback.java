/*
 * Handles the token-endpoint response. A body that parses into a token moves the flow on to the
 * user-info request. An unparsable body or a transport failure reports an error and closes the
 * dialog. It runs on the main thread through HttpTask.onPostExecute.
 */
package com.beltero.trsdk.auth;

import com.beltero.trsdk.http.HttpCallback;
import com.beltero.trsdk.http.HttpException;

class TokenCallback implements HttpCallback {

    final AuthWebViewClient client;

    TokenCallback(AuthWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onSuccess(String data) {
        AccessToken token = AccessToken.parse(data);
        if (null != token) {
            // The dialog stays open here; UserInfoCallback dismisses it once the user info
            // arrives.
            client.dialog.fetchUserInfo(token);
        } else {
            client.dialog.listener.onError(new AuthError("get token error"));
            client.dialog.dismiss();
        }
    }

    @Override
    public void onFailure(HttpException e) {
        client.dialog.listener.onError(new AuthError(e.getLocalizedMessage()));
        client.dialog.dismiss();
    }
}
