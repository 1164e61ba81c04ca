/*
 * Shows the authorization page full screen in a WebView dialog and holds the state the login flow
 * needs. The constructor appends the client id to the authorize URL and records the state query
 * value. onCreate builds the layout and loads the URL, and from then on AuthWebViewClient watches
 * navigations for the redirect. That client and the two HTTP callbacks read the package-visible
 * listener, credentials and state fields and call fetchUserInfo and buildTokenJson. Whichever of
 * them ends the flow, with a result or an error, dismisses the dialog.
 */
package com.beltero.trsdk.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.beltero.trsdk.http.HttpClient;
import com.beltero.trsdk.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthDialog extends Dialog {
    private Context context;

    private String url;

    private FrameLayout container;

    private WebView webView;

    BaseAuthListener listener;

    ClientCredentials credentials;

    final String state;

    public AuthDialog(Context context, String url, ClientCredentials credentials, BaseAuthListener listener) {
        super(context);
        this.context = context;
        // The client id is joined with "&", so the incoming url must already carry a query string;
        // TrinaAuth.authorize always builds one.
        this.url = url + "&client_id=" + credentials.getClientId();
        // State is read from the url as passed in, before the client id is appended;
        // AuthWebViewClient compares the redirect's state against this value.
        this.state = Uri.parse(url).getQueryParameter("state");
        this.credentials = credentials;
        this.listener = listener;

        Window window = this.getWindow();
        // Stops the window from resizing or panning when the soft keyboard opens on the login
        // page.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, which is why it comes ahead of
        // super.onCreate and buildLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        buildLayout();

        setupWebView();
    }

    private void buildLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        webView = new WebView(context);
        webView.setLayoutParams(layoutParams);

        container = new FrameLayout(context);
        container.setLayoutParams(layoutParams);
        container.addView(webView);
        setContentView(container);

        // Window attributes are applied after setContentView, so the dialog fills the screen with
        // no decor padding.
        configureWindow();
    }

    private void configureWindow() {
        final Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    private void setupWebView() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        // The client is installed before loadUrl, so the very first redirect is already seen by
        // AuthWebViewClient.
        webView.setWebViewClient(new AuthWebViewClient(this));
        webView.loadUrl(url);

        // WebView remote debugging is switched on only from KitKat onward and only when the app is
        // built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            //打开调试模式
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Second step after the code exchange: the value sent under "authorization" is "<token_type>
     * <access_token>", for example "Bearer abc". The /me response goes to UserInfoCallback, which
     * keeps the token so it can be merged in.
     */
    final void fetchUserInfo(AccessToken token) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("authorization", token.getTokenType() + " " + token.getAccessToken());

        HttpClient.getInstance().postAsync(TrinaAuth.serverUrl + "/me", requestParams, new UserInfoCallback(this, token));
    }

    /**
     * Adds the token fields to the user-info JSON object, overwriting any keys of the same name,
     * and returns the combined string. It returns null when data is empty or is not a JSON object.
     * put with a null value removes the key, so an absent refresh_token or scope leaves no entry.
     */
    final String buildTokenJson(String data, AccessToken token) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                object.put("access_token", token.getAccessToken());
                object.put("token_type", token.getTokenType());
                object.put("refresh_token", token.getRefreshToken());
                object.put("scope", token.getScope());
                object.put("expires_in", token.getExpiresIn());
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // super dismisses the dialog first, then the listener learns the user backed out.
        super.onBackPressed();
        listener.onCancel();
    }
}
