/*
 * Builds and sends one HTTP GET or POST request and returns the response body as bytes. Callers
 * create an instance with a base URL and an optional body, add parameters and headers, then call
 * an executeUrl overload. For GET, parameters go into the query string; for POST, they are written
 * after the body. A static cookie list is shared by all instances: it is filled from a response's
 * Set-Cookie headers when it is empty, sent again on later requests, and reset by a constructor
 * given clearCookies true. Failures are not thrown but returned as text bytes starting with "Http
 * : " or "Exception : ".
 */
package com.lanrozo.connection;

import android.util.Log;

import com.lanrozo.utils.EasyX509TrustManager;
import com.lanrozo.utils.Utility;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicNameValuePair;

public class URLConnector {
    // Trust all certificates

    private URLConnection urlConnection;

    public enum RequestMethod {
        GET, POST
    }

    private static final String LOG_TAG = URLConnector.class.getSimpleName();

    static {
        HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        try {
            // Create a trust manager that does not validate certificate chains
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[]{new EasyX509TrustManager(null)},
                    new SecureRandom());
            // Set the default socket factory to our SSL context
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    sc.getSocketFactory());
        } catch (Exception e) {
            Log.e(LOG_TAG, "SSL Trust All Certificates Failed to initialize, reverse proxies won't work", e);
        }
    }

    /**
     * Parameters in insertion order; entries with a null value are skipped when the parameter
     * string is built.
     */
    private ArrayList<NameValuePair> params;
    /**
     * Applied with setRequestProperty, so a later header with the same name replaces an earlier
     * one.
     */
    private ArrayList<NameValuePair> headers;

    private String url;

    private String body;

    /**
     * Shared by every instance. Null means no cookies are stored yet, which makes the next request
     * capture the response's Set-Cookie values.
     */
    static List<String> cookies;

    /**
     * Passing clearCookies true resets the shared cookie list for all instances, not just this
     * one.
     */
    public URLConnector(String url, String body, boolean clearCookies) {
        this.url = url;
        params = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();
        this.body = body;
        if (clearCookies) {
            cookies = null;
        }
    }

    /**
     * Creates the shared list lazily and stores the whole string; only the part before the first
     * ';' is sent on later requests.
     */
    public static void addCookies(String cookie) {
        if(cookies == null)
            cookies = new ArrayList<String>();

        cookies.add(cookie);
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void clearParam() {
        params.clear();
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public byte[] executeUrl(RequestMethod method) throws Exception {
        return executeUrl(method, true);
    }

    /**
     * A null newUrl, as passed here, makes the three-argument overload use the instance's own url.
     */
    public byte[] executeUrl(RequestMethod method, boolean includeParam) throws Exception {
        return executeUrl(method, includeParam, null);
    }

    public byte[] executeUrl(RequestMethod method, boolean includeParam, String newUrl) throws Exception {

        byte[] response;

        // append parameters
        String urlRequset;
        if (newUrl == null) {
            urlRequset = url;
        } else {
            urlRequset = newUrl;
        }

        String paramString = "";
        try {
            if (!params.isEmpty()) {

                for (NameValuePair p : params) {
                    if (p.getValue() != null) {
                        String param = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");

                        // The '&' is added only when more than one character is already present. A
                        // lone first entry of "=" (empty name and value) is therefore joined to
                        // the next entry without a separator.
                        if (paramString.length() > 1)
                            paramString += "&" + param;
                        else
                            paramString += param;
                    }
                }

            }

            // Only GET puts parameters into the URL; POST sends them in the request body further
            // down.
            if (method == RequestMethod.GET) {

                if (paramString.length() != 0) {
                    urlRequset += "?" + paramString;
                }
            }

            URL urlObj = new URL(urlRequset);

            urlConnection = urlObj.openConnection();

            // If we already got the cookies add them to the new connection
            if (cookies != null) {
                // addRequestProperty adds a value instead of replacing one, so each stored cookie
                // becomes its own Cookie header.
                for (String cookie : cookies) {
                    // We only want the first part of the cookie and not details like expires/domain/path/etc...
                    urlConnection.addRequestProperty("Cookie", cookie.split(";", 2)[0]);
                }
            }

            // Add all specified headers the connection
            for (NameValuePair h : headers) {
                // Because setRequestProperty replaces existing values, a custom header named
                // Cookie overrides the cookies added above.
                urlConnection.setRequestProperty(h.getName(), h.getValue());
            }

            if (method == RequestMethod.POST) {

                // Must be set before getOutputStream is called, or writing the body fails.
                urlConnection.setDoOutput(true);


                OutputStream output = new BufferedOutputStream(
                        urlConnection.getOutputStream());

                if (body != null) {
                    // Encoded with the platform default charset. The body and the parameter string
                    // are written back to back with no separator between them.
                    output.write(body.getBytes());
                }


                // includeParam false keeps parameters out of a POST body only; a GET still carries
                // them in the URL.
                if (paramString.length() != 0 && includeParam) {
                    output.write(paramString.getBytes());
                }

                output.flush();
                output.close();

            } else {
                urlConnection.connect();
            }

            // Cookies are captured only when none are stored, so once a list exists later
            // Set-Cookie headers are ignored until it is cleared. The result is null if the
            // response sets no cookies.
            if (cookies == null) {
                cookies = urlConnection.getHeaderFields().get("Set-Cookie");
            }

            if (urlConnection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = ((HttpURLConnection) urlConnection);

                int status = httpConnection.getResponseCode();
                // On 301 or 302, the request is sent again to this connection's URL with the query
                // string cut off; for GET the parameters are appended again.
                if (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP) {

                    String redUrl = urlConnection.getURL().toString();
                    redUrl = redUrl.substring(0, redUrl.indexOf('?'));
                    return executeUrl(method, includeParam, redUrl);
                }


                // Any other status that is not 200, including 201 or 204, yields a text message
                // instead of the body, e.g. "Http : 404 Not Found".
                if (status != HttpURLConnection.HTTP_OK) {
                    String responseMessage = httpConnection
                            .getResponseMessage();
                    response = ("Http : " + status + " " + responseMessage + "").getBytes();
                    return response;
                }


            }

            // Connections that are not HTTP skip the status checks and are read directly.
            response = convertStreamToByteArray(urlConnection.getInputStream());
            return response;

        } catch (Exception ex) {
            response = ("Exception : " + urlRequset + " \n" + ex.getMessage()).getBytes();
            return response;
        } finally {
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection).disconnect();
            }
        }

    }

    /**
     * Returns null if reading fails. The finally block closes the stream whether or not reading
     * succeeded.
     */
    private byte[] convertStreamToByteArray(InputStream is) {

        byte[] byteArray = null;
        try {

            byteArray = Utility.getBytes(is);


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return byteArray;
    }
}
