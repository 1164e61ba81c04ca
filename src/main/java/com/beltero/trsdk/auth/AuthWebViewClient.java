/*
 * Watches every navigation in the auth dialog's WebView and completes the login when the server
 * redirects to TrinaAuth.redirectUrl. On that redirect it checks the state and the code. It then
 * posts the code to the token endpoint with Basic client credentials and hands the answer to
 * TokenCallback. Every other URL is loaded in the same WebView.
 */
package com.beltero.trsdk.auth;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltero.trsdk.http.HttpClient;
import com.beltero.trsdk.http.RequestParams;

/*package*/ class AuthWebViewClient extends WebViewClient {

    final AuthDialog dialog;

    AuthWebViewClient(AuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String prefix = TrinaAuth.redirectUrl;
        // Matching is a plain string prefix test on the full URL.
        if (url.startsWith(prefix)) {
            Uri uri = Uri.parse(url);
            String code = uri.getQueryParameter("code");
            boolean stateMatches = TextUtils.equals(dialog.state, uri.getQueryParameter("state"));
            // A wrong state is reported as "state mismatch". A correct state with no code passes
            // on the server's error parameter, which may itself be null.
            if (!stateMatches || code == null) {
                dialog.listener.onError(new AuthError(stateMatches ? uri.getQueryParameter("error") : "state mismatch"));
                dialog.dismiss();
                return true;
            }

            String clientId = dialog.credentials.getClientId();
            String clientSecret = dialog.credentials.getClientSecret();
            String credentials = clientId + ":" + clientSecret;
            // Basic credentials are "id:secret" base64-encoded without line breaks; for example,
            // id "a" and secret "b" give "Basic YTpi".
            String header = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            RequestParams params = new RequestParams();
            params.put("authorization", header);

            String requestUrl = TrinaAuth.serverUrl + "/oauth/token?grant_type=authorization_code&redirect_uri=" + Uri.encode(TrinaAuth.redirectUrl) + "&code=" + code;

            HttpClient.getInstance().postAsync(requestUrl, params, new TokenCallback(this));
        } else {
            view.loadUrl(url);
        }
        // Both branches return true, so the WebView never navigates by itself; other URLs are
        // loaded explicitly above.
        return true;
    }
}
