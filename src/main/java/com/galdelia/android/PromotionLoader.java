/*
 * Sends parameters as a form-encoded POST over HttpURLConnection, with 15-second connect and read
 * timeouts. One load reports only whether the status was 2xx; the other also reads the body as
 * UTF-8 and returns it, or null. Both disconnect in every case and turn an IOException into false
 * or null.
 */
package com.galdelia.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The tracker's HTTP sender: posts the parameters form-encoded to the endpoint.
 */
public class PromotionLoader
{
    /**
     * In milliseconds, used for both the connect and the read timeout.
     */
    private static final int timeout = 15000;

    // Sends the parameters with the headers; true when the server accepts them
    public boolean load(String endpoint, Map<String, String> params, Map<String, String> headers)
    {
        HttpURLConnection connection = null;

        try {
            connection = send(endpoint, params, headers);
            // getResponseCode waits for the server's answer; a 2xx gives true.
            return isSuccess(connection.getResponseCode());
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Sends the parameters; returns the server's answer, or null when there is none
    public String load(String endpoint, Map<String, String> params)
    {
        HttpURLConnection connection = null;

        try {
            connection = send(endpoint, params, null);

            // For a status outside 2xx, the body is not read and null is returned.
            if (!isSuccess(connection.getResponseCode())) {
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;

            // Reads 4096-byte chunks until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) != -1) {
                answer.write(buffer, 0, count);
            }

            in.close();
            // Decoded only after all bytes have arrived, so a multi-byte character split across
            // two chunks still decodes correctly.
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean isSuccess(int code)
    {
        // Accepts 200 through 299; for example, 204 gives true and 302 gives false.
        return (code >= HttpURLConnection.HTTP_OK) && (code < HttpURLConnection.HTTP_MULT_CHOICE);
    }

    private static HttpURLConnection send(String endpoint, Map<String, String> params,
            Map<String, String> headers) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // setDoOutput(true) makes HttpURLConnection send a POST.
        connection.setDoOutput(true);

        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        StringBuilder body = new StringBuilder();

        // Pairs are joined with '&' in map iteration order; for example, {a: "x y", b: "1&2"}
        // becomes "a=x+y&b=1%262".
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8.name()))
                .append('=')
                .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8.name()));
        }

        // Headers have to be set before this point, because getOutputStream opens the connection.
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();

        return connection;
    }
}
