/*
 * Drives TrinaAuth's sign-in dialog under Robolectric against a SignInServer started per test on a
 * free port, and judges each outcome by the strings the shared listener appends to said. setUp
 * points the static serverUrl and redirectUrl at that server before every test. Each test starts a
 * flow, drives the dialog's WebView with browse or webViewOf, and lets runUntil pump the main
 * looper until the asynchronous requests have reported.
 */
package com.beltero.trsdk.auth;

import static com.beltero.trsdk.example.SignInExample.browse;
import static com.beltero.trsdk.example.SignInExample.runUntil;
import static com.beltero.trsdk.example.SignInExample.webViewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import stubs.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class TrinaAuthTest {

    private SignInServer server;
    private Activity activity;
    private final List<String> said = new ArrayList<>();
    /**
     * Each callback appends one line, so the list's order and size show which callbacks fired and
     * how often.
     */
    private final BaseAuthListener listener = new BaseAuthListener() {
        @Override
        public void onComplete(Object token) {
            said.add("onComplete: " + token);
        }

        @Override
        public void onError(AuthError e) {
            said.add("onError: " + e.errorMsg);
        }

        @Override
        public void onCancel() {
            said.add("onCancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which getPort reads back to build the URLs
        // below.
        server = new SignInServer(0, "demo", "s3cret", "alice");
        // Reset before every test because failedRequestsGiveErrorsAndCloseTheDialog repoints
        // serverUrl at another server.
        TrinaAuth.serverUrl = "http://127.0.0.1:" + server.getPort() + "/oauthserver";
        TrinaAuth.redirectUrl = "http://127.0.0.1:" + server.getPort() + "/login";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a fresh TrinaAuth instead of using getInstance, and relies on authorize having shown
     * its dialog before it returns, since the dialog is taken as the latest one Robolectric saw.
     */
    private AuthDialog authorize(String secret) {
        new TrinaAuth(activity, "demo", secret).authorize(activity, listener);
        return (AuthDialog) ShadowDialog.getLatestDialog();
    }

    /** Records WebView.setWebContentsDebuggingEnabled, which Robolectric's own WebView shadow keeps no record of. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void signInHandsTheUserInfoAndTheTokenToTheListener() throws Exception {
        TrinaAuth.getInstance(activity, "demo", "s3cret").authorize(activity, listener);
        AuthDialog dialog = (AuthDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The app is not yet marked debuggable, so the SDK is expected to have passed false.
        assertFalse(DebuggingWebView.debugging);

        // The authorize URL answers with a redirect carrying a code and the dialog's state, which
        // browse hands to the WebView client.
        WebView webView = browse(dialog);
        // The query parameters are expected in exactly this order, with only the redirect URL
        // encoded.
        assertEquals(TrinaAuth.serverUrl + "/oauth/authorize?response_type=code&state=" + dialog.state + "&redirect_uri="
                + Uri.encode(TrinaAuth.redirectUrl) + "&client_id=demo", shadowOf(webView).getLastLoadedUrl());
        // The token and user-info answers reach the listener through the main looper, so it has to
        // be pumped.
        runUntil(() -> !said.isEmpty());

        assertTrue(said.toString(), said.get(0).startsWith("onComplete: "));
        // The token prints as one JSON object holding the user name from /me beside the token
        // fields; 43199 is the lifetime the server always issues.
        JSONObject json = new JSONObject(said.get(0).substring("onComplete: ".length()));
        assertEquals("alice", json.getString("username"));
        assertEquals("bearer", json.getString("token_type"));
        assertEquals(43199, json.getLong("expires_in"));
        assertEquals("read", json.getString("scope"));
        assertFalse(json.getString("access_token").isEmpty());
        assertFalse(json.getString("refresh_token").isEmpty());
        assertFalse(dialog.isShowing());

        // A second dialog gets its own state. Handing it a redirect with the first dialog's state
        // must fail before any request is made, since the error is read at once without pumping
        // the looper.
        AuthDialog forged = authorize("s3cret");
        assertFalse(dialog.state.equals(forged.state));
        webView = webViewOf(forged);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, TrinaAuth.redirectUrl + "?code=c&state=" + dialog.state);
        assertEquals("onError: state mismatch", said.get(1));
        assertFalse(forged.isShowing());

        // Marking the app debuggable should make the next authorize turn WebView debugging on.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        authorize("s3cret");
        assertTrue(DebuggingWebView.debugging);
    }

    @Test
    public void failedRequestsGiveErrorsAndCloseTheDialog() throws Exception {
        // The wrong secret fails the token endpoint's Basic check, so the server answers 401.
        AuthDialog dialog = authorize("wrong");
        browse(dialog);
        runUntil(() -> said.size() == 1);
        assertTrue(said.get(0), said.get(0).startsWith("onError: ") && said.get(0).contains("401"));
        assertFalse(dialog.isShowing());

        // A token the server never issued makes /me answer 401; fetchUserInfo is called directly
        // to test that step on its own.
        AccessToken unknown = new AccessToken();
        unknown.setTokenType("bearer");
        unknown.setAccessToken("unknown");
        dialog = authorize("s3cret");
        dialog.fetchUserInfo(unknown);
        runUntil(() -> said.size() == 2);
        assertTrue(said.get(1), said.get(1).startsWith("onError: ") && said.get(1).contains("401"));
        assertFalse(dialog.isShowing());

        // Answers every path with status 200 and the 9-byte text "signed in", which is not JSON,
        // so each parsing step fails.
        HttpServer text = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        text.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 9);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("signed in".getBytes());
            }
        });
        text.start();
        TrinaAuth.serverUrl = "http://127.0.0.1:" + text.getAddress().getPort();
        dialog = authorize("s3cret");
        dialog.fetchUserInfo(unknown);
        runUntil(() -> said.size() == 3);
        assertEquals("onError: get data error", said.get(2));
        assertFalse(dialog.isShowing());

        dialog = authorize("s3cret");
        WebView webView = webViewOf(dialog);
        // Using the dialog's own state passes the state check and reaches the token request.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, TrinaAuth.redirectUrl + "?code=c&state=" + dialog.state);
        runUntil(() -> said.size() == 4);
        // Stopped only after the answer has arrived, so the server stays up for the whole request.
        text.stop(0);
        assertEquals("onError: get token error", said.get(3));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backClosesTheDialogAndCancels() {
        AuthDialog dialog = authorize("s3cret");
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onCancel"), said);
    }

    @Test
    public void otherUrlsLoadInTheWebView() {
        WebView webView = webViewOf(authorize("s3cret"));
        String page = TrinaAuth.serverUrl + "/help";
        // A URL that is not the redirect URL is loaded by the client itself, which returns true
        // and calls no listener method.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertTrue(said.isEmpty());
    }

    @Test
    public void accessTokenParsesTheFiveFields() {
        AccessToken token = AccessToken.parse("{\"access_token\": \"a\", \"token_type\": \"bearer\", "
                + "\"refresh_token\": \"r\", \"expires_in\": 60, \"scope\": \"read\"}");
        assertEquals("a", token.getAccessToken());
        assertEquals("bearer", token.getTokenType());
        assertEquals("r", token.getRefreshToken());
        assertEquals(60, token.getExpiresIn());
        assertEquals("read", token.getScope());
        // Text that is not JSON, or JSON lacking the other four fields, gives null rather than a
        // partial token.
        assertNull(AccessToken.parse(""));
        assertNull(AccessToken.parse("{\"access_token\": \"a\"}"));
    }
}
