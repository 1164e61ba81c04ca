/*
 * Holds a client id and secret pair, fixed at construction and only readable afterwards; only code
 * in the auth package can create one.
 */
package com.beltero.trsdk.auth;

/*package*/ class ClientCredentials {

    private final String clientId;

    private final String clientSecret;

    ClientCredentials(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
