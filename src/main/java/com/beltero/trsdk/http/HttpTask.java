/*
 * Runs one request off the main thread and reports back on it. doInBackground calls the HttpClient
 * singleton's get or post depending on mode and wraps any HttpException in an HttpResult.
 * onPostExecute then passes the body or the error to the callback. Like any AsyncTask, each
 * instance can execute only once.
 */
package com.beltero.trsdk.http;

import android.os.AsyncTask;

public class HttpTask extends AsyncTask<Void, Void, HttpResult> {
    private String url;
    private HttpCallback callback;
    private RequestParams params;
    /**
     * 1 selects GET; any other value selects POST.
     */
    private int mode;


    public HttpTask(String url, RequestParams params, HttpCallback callback, int mode) {
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    protected HttpResult doInBackground(Void... params) {
        return runRequest(params);
    }

    protected HttpResult runRequest(Void... params) {
        try {
            if (mode == 1) {
                return new HttpResult(HttpClient.getInstance().get(url));
            } else {
                // The POST parameters come from the params field, not from the doInBackground
                // varargs.
                return new HttpResult(HttpClient.getInstance().post(url, this.params));
            }
        } catch (HttpException e) {
            return new HttpResult(e);
        }
    }

    @Override
    protected void onPostExecute(HttpResult httpResult) {
        deliverResult(httpResult);
    }

    protected void deliverResult(HttpResult result) {
        super.onPostExecute(result);
        HttpException error = result.getError();
        if (null == error) {
            // The cast expects a String or null; a GET that got a non-200 status reaches onSuccess
            // with null.
            callback.onSuccess((String) result.getValue());
        } else {
            callback.onFailure(error);
        }
    }
}
