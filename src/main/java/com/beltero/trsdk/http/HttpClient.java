/*
 * Process-wide singleton front for HTTP calls. get and post block on the calling thread through an
 * HttpUrlTransport. postAsync wraps a POST in an HttpTask so the callback fires on the main
 * thread.
 */
package com.beltero.trsdk.http;

public class HttpClient {

    private HttpTransport transport = new HttpUrlTransport();
    public static HttpClient instance;


    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public String get(String url) {
        return transport.get(url);
    }

    public String post(String url, RequestParams params) {
        return transport.post(url, params);
    }

    public void postAsync(String url, RequestParams params, HttpCallback callback) {
        // Mode 0 makes HttpTask send a POST; mode 1 would select GET.
        new HttpTask(url, params, callback, 0).execute();
    }

}
