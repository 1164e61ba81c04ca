/*
 * Holds an OAuth token response and builds one from JSON. parse reads the token fields from a JSON
 * string. access_token, token_type and expires_in are required, so if one is missing a
 * JSONException is thrown, printed and turned into a null return. A null or empty input also
 * returns null. refresh_token and scope are optional and stay null when absent.
 * AuthDialog.buildTokenJson later writes these same fields back into the user-info JSON.
 */
package com.beltero.trsdk.auth;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {

    private String accessToken;

    private String tokenType;

    private String refreshToken;

    /**
     * Token lifetime taken from expires_in; parse reads it with getInt, so it only ever holds
     * values in int range.
     */
    private long expiresIn;

    private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * Returns null instead of throwing on bad input, so callers such as TokenCallback must check
     * the result for null.
     */
    public static AccessToken parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                AccessToken token = new AccessToken();
                token.setAccessToken(object.getString("access_token"));
                token.setTokenType(object.getString("token_type"));
                // The null fallback keeps an absent key as null, which buildTokenJson later drops
                // from its output.
                token.setRefreshToken(object.optString("refresh_token", null));
                token.setExpiresIn(object.getInt("expires_in"));
                token.setScope(object.optString("scope", null));
                return token;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
