package com.beltero.trsdk.auth;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class TrinaAuth {
    private static TrinaAuth sInstance;
    private WeakReference mActivity;
    private ClientCredentials mAuthInfo;
    private Context mContext;

    public TrinaAuth(Context context, String clientId, String clientSecret) {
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
        this.mActivity = new WeakReference(activity);

        Activity mActivity = this.mActivity != null ? (Activity) this.mActivity.get() : null;

        String url = "http://203.0.113.10:8090/oauthserver/oauth/authorize?" +
                "response_type=code" +
                "&state=123123" +
                "&redirect_uri=http%3A%2F%2F203.0.113.10%3A8089%2Flogin";

        AuthDialog dialog = new AuthDialog((Context) this.mActivity.get(), url, this.mAuthInfo, listener);

        if (mActivity != null && !mActivity.isFinishing()) {
            dialog.show();
        }
    }
}
