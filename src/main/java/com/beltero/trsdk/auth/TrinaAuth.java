/*
 * Entry point of the SDK: holds the client credentials and starts an OAuth authorization-code
 * login. authorize builds the authorize URL with a fresh random state and the encoded redirect
 * URL, then shows an AuthDialog over the given activity. The rest of the flow runs in
 * AuthWebViewClient and the callbacks. serverUrl and redirectUrl are static and read by those
 * classes, so any change to them must be made before authorize.
 */
package com.beltero.trsdk.auth;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class TrinaAuth {
    /** The OAuth server's base URL, a setting of the SDK. */
    public static String serverUrl = "http://203.0.113.10:8090/oauthserver";
    /** The redirect URL that the OAuth server sends the code to, a setting of the SDK. */
    public static String redirectUrl = "http://203.0.113.10:8089/login";

    /**
     * Only the arguments of the first getInstance call are used; later calls get that same
     * instance regardless of what they pass.
     */
    private static TrinaAuth sInstance;
    private WeakReference<Activity> mActivity;
    private ClientCredentials mAuthInfo;
    private Context mContext;

    public TrinaAuth(Context context, String clientId, String clientSecret) {
        // The application context is kept so the instance does not hold an activity.
        this.mContext = context.getApplicationContext();
        this.mAuthInfo = new ClientCredentials(clientId, clientSecret);
    }

    public static synchronized TrinaAuth getInstance(Context context, String clientId, String clientSecret) {
        if (sInstance == null) {
            sInstance = new TrinaAuth(context, clientId, clientSecret);
        }
        return sInstance;
    }

    public void authorize(Activity activity, BaseAuthListener listener) {
        this.mActivity = new WeakReference<>(activity);

        Activity hostActivity = this.mActivity != null ? this.mActivity.get() : null;

        String url = serverUrl + "/oauth/authorize?" +
                "response_type=code" +
                "&state=" + UUID.randomUUID() +
                "&redirect_uri=" + Uri.encode(redirectUrl);

        AuthDialog dialog = new AuthDialog(this.mActivity.get(), url, this.mAuthInfo, listener);

        // The dialog is shown only while the activity exists and is not finishing; otherwise
        // nothing appears and the listener is never called.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            dialog.show();
        }
    }
}
