/*
 * Sends blocking GET requests and JSON POST requests, and returns the response body as one string.
 * Both build a new client through constructClient, which sets a 15 second connect timeout and
 * follows redirects. When DEBUG is set, it registers plain sockets on port 80 and
 * FakeSocketFactory for https on port 443, behind a single-connection manager. Any exception is
 * logged and swallowed, so callers get the initial empty result rather than an error.
 */
package com.sybetro.web;

import com.sybetro.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HTTP {
    /**
     * Read on each constructClient call, so changing it affects only clients built afterwards.
     */
    protected static boolean DEBUG = false;

    protected static HttpClient constructClient() {
        HttpParams parameters = new BasicHttpParams();

        // This sets only the time allowed to open the connection (15000 ms); no read timeout is
        // set here.
        HttpConnectionParams.setConnectionTimeout(parameters, 15000);
        HttpClientParams.setRedirecting(parameters, true);

        HttpClient toReturn = null;

        if (DEBUG) {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", new PlainSocketFactory(), 80));
            registry.register(new Scheme("https", new FakeSocketFactory(), 443));
            SingleClientConnManager manager = new SingleClientConnManager(parameters,
                    registry
            );

            toReturn = new DefaultHttpClient(manager, parameters);
        } else {
            toReturn = new DefaultHttpClient(parameters);
        }
        return toReturn;
    }

    /**
     * Returns the body joined into one line, or "Did not work!" when the entity has no content
     * stream, or the empty initial value if any step throws (for example, a response with no
     * entity).
     */
    public static String GET(String url) {
        InputStream inputStream = null;
        String result = "";

        try {

            // create HttpClient
            HttpClient httpclient = constructClient();

            // make GET request to the given URL
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

            inputStream = httpResponse.getEntity().getContent();
            // receive response as inputStream
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
        } catch (Exception e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends data as a UTF-8 body with JSON Accept and Content-type headers. The result rules match
     * GET, except that failures are only logged and no stack trace is printed.
     */
    public static String POST(String url, String data) {
        InputStream inputStream = null;
        String result = "";

        Util.log("In POST with " + url);

        try {
            // create HttpClient
            HttpClient httpclient = constructClient();
            HttpPost request = new HttpPost(url);

            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            // set json to StringEntity
            StringEntity params = new StringEntity(data, "UTF-8");

            request.setEntity(params);

            // make POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(request);

            inputStream = httpResponse.getEntity().getContent();
            // receive response as inputStream
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Util.log(e.toString());
        }
        return result;
    }

    /**
     * Appends lines without their terminators, so a multi-line body becomes one line, and logs
     * each line. Decoding uses the platform default charset. The stream is closed only when
     * reading finishes without an exception.
     */
    private static String convertInputStreamToString(InputStream is) throws IOException {

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String result = "";

        while ((line = bufferedReader.readLine()) != null) {

            Util.log("LINE : " + line);
            result += line;
        }
        is.close();
        return result;
    }
}
