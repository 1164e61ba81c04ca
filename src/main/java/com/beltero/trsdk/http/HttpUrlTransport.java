/*
 * Sends requests with HttpURLConnection, reads the whole response into memory and decodes it as
 * UTF-8. get returns null for any status other than 200 and throws HttpException on I/O failure.
 * post sends the params' headers and body and wraps any exception as HttpException, including
 * error statuses raised by getInputStream. Both close the buffer and disconnect in finally, so the
 * connection is released on every path.
 */
package com.beltero.trsdk.http;

import android.support.v4.util.ArrayMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlTransport implements HttpTransport {

    @Override
    public String get(String url) {
        HttpURLConnection urlConnection = null;
        ByteArrayOutputStream outputStream = null;
        String response = null;
        try {
            // Only GET trims the URL before parsing it.
            URL requestUrl = new URL(url.trim());
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            int code = urlConnection.getResponseCode();
            // The early return still runs finally, which disconnects; the caller sees a success
            // with a null body.
            if (HttpURLConnection.HTTP_OK != code) return null;
            InputStream inputStream = urlConnection.getInputStream();
            outputStream = new ByteArrayOutputStream();
            int length;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of stream; flush on a
            // ByteArrayOutputStream has no effect.
            while (-1 != (length = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, length);
                outputStream.flush();
            }
            response = outputStream.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            // MalformedURLException is an IOException, so a bad URL also surfaces as
            // HttpException.
            throw new HttpException(e);
        } finally {
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
                if (null != urlConnection) {
                    urlConnection.disconnect();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return response;
    }

    @Override
    public String post(String url, RequestParams params) {
        HttpURLConnection urlConnection = null;
        ByteArrayOutputStream outputStream = null;
        String result = null;
        try {
            URL requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setRequestMethod("POST");
            // Connecting may take up to 10 s and each read up to 2 s; a timeout is thrown and
            // wrapped as HttpException.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(2 * 1000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Headers must be set before getOutputStream, which starts the request.
            applyHeaders(params, urlConnection);
            PrintWriter writer = new PrintWriter(urlConnection.getOutputStream());
            writer.write(params.getBody());
            writer.flush();
            // For status codes of 400 and above, getInputStream throws an IOException, which
            // reaches the catch below.
            BufferedInputStream stream = new BufferedInputStream(urlConnection.getInputStream());
            outputStream = new ByteArrayOutputStream();
            int len;
            byte[] buffer = new byte[1024];
            while ((len = stream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                outputStream.flush();
            }
            result = outputStream.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new HttpException(e);
        } finally {
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
                if (null != urlConnection) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * ArrayMap keys are unique, and setRequestProperty replaces any earlier value for the same
     * name, so each header is sent once.
     */
    private void applyHeaders(RequestParams params, HttpURLConnection urlConnection) {
        ArrayMap<String, String> headers = params.getHeaders();
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            urlConnection.setRequestProperty(headers.keyAt(i), headers.valueAt(i));
        }
    }
}
