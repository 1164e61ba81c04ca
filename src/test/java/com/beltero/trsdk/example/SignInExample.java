/*
 * Runs one sign-in against a server named by system properties, and prints the listener's answer
 * instead of asserting it, so the test passes even when nothing answers. It also holds helpers the
 * other tests share: browse plays the browser for the dialog's WebView, webViewOf digs that
 * WebView out of the layout, and runUntil pumps the main looper, where the SDK's answers arrive.
 */
package com.beltero.trsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beltero.trsdk.auth.AuthError;
import com.beltero.trsdk.auth.BaseAuthListener;
import com.beltero.trsdk.auth.TrinaAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * The SDK's example: an app signs a user in, hosted by Robolectric (Android's stand-in here).
 * Start the stand-in server of stubs/ first, then (see README.md):
 * mvn -q test -Dtest=SignInExample -Dserver=http://127.0.0.1:8090/oauthserver -Dredirect=http://127.0.0.1:8089/login -DclientId=demo -DclientSecret=s3cret
 */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {

    @Test
    public void signIn() throws Exception {
        // The redirect URL is never fetched, because browse hands it to the WebView client, so
        // nothing needs to listen on its port.
        TrinaAuth.serverUrl = System.getProperty("server", "http://127.0.0.1:8090/oauthserver");
        TrinaAuth.redirectUrl = System.getProperty("redirect", "http://127.0.0.1:8089/login");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The app's part.
        final String[] said = new String[1];
        TrinaAuth.getInstance(activity, System.getProperty("clientId", "demo"), System.getProperty("clientSecret", "s3cret"))
                .authorize(activity, new BaseAuthListener() {
                    @Override
                    public void onComplete(Object token) {
                        said[0] = "onComplete: " + token;
                    }

                    @Override
                    public void onError(AuthError e) {
                        said[0] = "onError: " + e.errorMsg;
                    }

                    @Override
                    public void onCancel() {
                        said[0] = "onCancel";
                    }
                });

        // The host's part.
        browse(ShadowDialog.getLatestDialog());
        // Gives up after ten seconds, leaving said[0] null for the message below.
        runUntil(() -> said[0] != null);
        System.out.println(said[0] == null ? "no answer from the sign-in server" : said[0]);
    }

    /** Does what a browser does for the dialog's WebView: fetches its page and hands the page's redirect to its client. */
    public static WebView browse(Dialog dialog) throws IOException {
        WebView webView = webViewOf(dialog);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Without this the connection would follow the 302 itself, and the Location header that
        // carries the code and state would be lost.
        page.setInstanceFollowRedirects(false);
        // Reading the header sends the request; a page that does not redirect gives null here.
        String location = page.getHeaderField("Location");
        page.disconnect();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        return webView;
    }

    /** The WebView of the dialog's layout. */
    public static WebView webViewOf(Dialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // Assumes the content view holds one ViewGroup whose first child is the WebView, so a
        // change to the dialog's layout breaks these casts.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Runs the main looper until done, for ten seconds at most. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper, where the SDK posts its results, and
            // the sleep gives background requests time to finish; on timeout the loop simply
            // returns and callers check afterwards.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
