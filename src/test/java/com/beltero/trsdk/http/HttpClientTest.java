/*
 * Tests HttpClient's blocking get and post and its asynchronous calls against an in-process server
 * that echoes the request method and authorization header as its body, with status 404 for
 * /missing and 200 for every other path. A second URL points at a port with no listener, to force
 * connection failures. The asynchronous test pumps the main looper with runUntil and records which
 * thread each callback ran on.
 */
package com.beltero.trsdk.http;

import static com.beltero.trsdk.example.SignInExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;
    private String closed;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A missing header concatenates as "null", so a GET with no authorization header gives
            // "GET null".
            String body = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("authorization");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Binds and then closes a socket to find a port with no listener, so requests sent there
        // fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getGivesTheBodyOnlyOn200() {
        assertEquals("GET null", HttpClient.getInstance().get(base + "/me"));
        // get answers a 404 with null but a connection failure with HttpException.
        assertNull(HttpClient.getInstance().get(base + "/missing"));
        assertThrows(HttpException.class, () -> HttpClient.getInstance().get(closed));
    }

    @Test
    public void postSendsTheHeadersAndGivesTheBody() {
        RequestParams params = new RequestParams();
        params.put("authorization", "bearer abc");
        assertEquals("POST bearer abc", HttpClient.getInstance().post(base + "/me", params));
        // Unlike get, post throws on a 404.
        assertThrows(HttpException.class, () -> HttpClient.getInstance().post(base + "/missing", params));
    }

    @Test
    public void asyncRequestsAnswerOnTheMainThread() throws Exception {
        List<String> said = new ArrayList<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                said.add((Looper.myLooper() == Looper.getMainLooper()) + " " + data);
            }

            @Override
            public void onFailure(HttpException e) {
                said.add((Looper.myLooper() == Looper.getMainLooper()) + " failure");
            }
        };
        HttpClient.getInstance().postAsync(base + "/me", new RequestParams(), callback);
        runUntil(() -> said.size() == 1);
        HttpClient.getInstance().postAsync(closed, new RequestParams(), callback);
        runUntil(() -> said.size() == 2);
        // With null params and 1 as its last argument, HttpTask sends a GET, as the third expected
        // entry shows.
        new HttpTask(base + "/me", null, callback, 1).execute();
        runUntil(() -> said.size() == 3);
        // All three callbacks, the failure included, must run on the main looper's thread.
        assertEquals(List.of("true POST null", "true failure", "true GET null"), said);
    }
}
