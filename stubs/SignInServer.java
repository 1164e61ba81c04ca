/*
 * A stand-in for the OAuth sign-in server that the SDK talks to; not the real service.
 * It holds one client (id, secret) and one user, and serves on 127.0.0.1 under /oauthserver:
 * GET /oauth/authorize (a code, standing for the login page and the user's consent),
 * POST /oauth/token (the code traded for a token) and POST /me (the user's info).
 * Start it with: java stubs/SignInServer.java PORT CLIENT_ID CLIENT_SECRET USER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer {

    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final String user;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public SignInServer(int port, String clientId, String clientSecret, String user) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.user = user;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauthserver/oauth/authorize", this::authorize);
        server.createContext("/oauthserver/oauth/token", this::token);
        server.createContext("/oauthserver/me", this::me);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String code = UUID.randomUUID().toString();
        // Any client_id and redirect_uri are accepted and stored without checks here, whereas an
        // OAuth 2.0 server rejects unregistered clients and redirect URIs.
        codes.put(code, String.valueOf(query.get("client_id")));
        exchange.getResponseHeaders().set("Location",
                query.get("redirect_uri") + "?code=" + code + "&state=" + query.get("state"));
        send(exchange, 302, "");
    }

    private void token(HttpExchange exchange) throws IOException {
        String basic = "Basic " + Base64.getEncoder().encodeToString(
                (clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        // The code is read from the URL query, and grant_type and redirect_uri are ignored; OAuth
        // 2.0 sends these in a form-encoded body, which this stub reads and throws away unused.
        String code = query(exchange).get("code");
        if (!basic.equals(exchange.getRequestHeaders().getFirst("authorization"))) {
            send(exchange, 401, "{\"error\": \"unauthorized\"}");
        } else if (code == null || !clientId.equals(codes.remove(code))) {
            send(exchange, 400, "{\"error\": \"invalid_grant\"}");
        } else {
            String accessToken = UUID.randomUUID().toString();
            tokens.add(accessToken);
            send(exchange, 200, "{\"access_token\": \"" + accessToken + "\", \"token_type\": \"bearer\", "
                    + "\"refresh_token\": \"" + UUID.randomUUID() + "\", \"expires_in\": 43199, \"scope\": \"read\"}");
        }
    }

    private void me(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("authorization"));
        // Only the lowercase scheme "bearer " matches here, although HTTP authorization schemes
        // are case-insensitive.
        if (authorization.startsWith("bearer ") && tokens.contains(authorization.substring(7))) {
            send(exchange, 200, "{\"username\": \"" + user + "\"}");
        } else {
            send(exchange, 401, "{\"error\": \"invalid_token\"}");
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SignInServer server = new SignInServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("stand-in sign-in server on http://127.0.0.1:" + server.getPort() + "/oauthserver");
    }
}
