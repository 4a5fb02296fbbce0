/*
 * Wraps Apache HttpClient to fetch URLs as text, bytes, files or raw streams, to POST strings, and
 * to probe status codes with HEAD. The GET helpers funnel through the Tuple-returning
 * getInputStream, which follows redirects itself, retries only on unknown-host errors, asks for
 * gzip and unwraps it, and turns HTTP 400 and above into null. One static cookie store is shared
 * across requests: each call installs it into a fresh client when it is set, and calls made with
 * keepCookie or keepCookieStore replace it with that client's store afterwards. Most failures come
 * back as null, false or -1 rather than as exceptions.
 */
package com.jalvilix.androidsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.jalvilix.androidsdk.integration.JalvilixSDK;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * This class contains various networking utilities and helper functions.
 */
public class JalvilixNetwork
{
    /**
     * Tag passed to AnvtLog for every message this class writes.
     */
    private static final String LOG_TAG = "Util.JalvilixNetwork";

    /**
     * Read once at class load from the "http.agent" system property and may be null. It is the
     * default User-Agent that getInputStream sets before applying any caller headers.
     */
    public static String userAgent = System.getProperty("http.agent");
    /**
     * Name of the extra header that carries userAgentX on every GET, HEAD and POST built here.
     */
    public static final String USERAGENT_X = "X-Jalvilix-User-Agent";
    /**
     * Both values are computed during class initialisation, so getDefaultUserAgent and the SDK
     * version call it makes run the first time this class is touched.
     */
    public static String userAgentX = getDefaultUserAgent();
    public static String proxyServerUserAgent = getDefaultUserAgent();

    // The active cookie store used for HTTP connection cookie storage and retrieval.
    private static CookieStore cookieStore = null;

    /**
     * Uses 10-second socket and connection timeouts and the static userAgent, and keeps cookies
     * through the overload chain.
     */
    public static String wgetText(String url, int numMaxTry)
    {
        return wgetText(url, numMaxTry, 10000, 10000);
    }

    /**
     * Retrieves data from an URL, and returns the data as a string.
     *
     * @param url                String URL to get data from
     * @param numMaxTry          int number of retries
     * @param socketTimeout      int connection's waiting time for data
     * @param connectionTimeout  int connection timeout, in milliseconds
     * @return data from the URL, as a string.
     */
    public static String wgetText(String url, int numMaxTry, int socketTimeout, int connectionTimeout)
    {
        // Passes the current static userAgent; a later change to that field affects only calls
        // made after it.
        return wgetText(url, numMaxTry, socketTimeout, connectionTimeout, userAgent);
    }

    public static String wgetText(String url, int numMaxTry, int socketTimeout, int connectionTimeout, String userAgent)
    {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // Sent as a caller header, this entry replaces the default User-Agent that getInputStream
        // sets first.
        headers.add(new BasicNameValuePair("User-Agent", userAgent));
        return wgetText(url, numMaxTry, socketTimeout, connectionTimeout, headers);
    }

    public static String wgetText(String url, int numMaxTry, int socketTimeout, int connectionTimeout, List<NameValuePair> headers)
    {
        // keepCookie is true here, so any cookies set by this fetch, or by a redirect hop, replace
        // the shared store.
        Tuple<InputStream, HttpResponse> content = getInputStream(url, numMaxTry, true, socketTimeout, connectionTimeout, headers);

        if (content == null)
        {
            return null;
        }

        // x holds the response body, already wrapped in a gzip reader when the server compressed
        // it.
        InputStream inputStream = content.x;
        String ret = null;
        StringBuffer contentBuffer = new StringBuffer();
        BufferedReader in = null;

        try
        {
            String line;
            in = new BufferedReader(new InputStreamReader(inputStream));

            while ((line = in.readLine()) != null)
            {
                // readLine drops line endings, so each line is ended with a single newline. For
                // example, "a\r\nb" becomes "a\nb\n", and an empty body gives "".
                contentBuffer.append(line + "\n");
            }

            ret = contentBuffer.toString();
        }
        catch (IOException e)
        {
            AnvtLog.e(LOG_TAG, "fetchURLAsText() IO exception while reading content: " + e.getMessage());
            ret = null;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any other failure during reading is also reported as null, so callers see a single
            // failure value.
            ret = null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    // Closing the reader also closes the underlying HTTP stream.
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        return ret;
    }

    /**
     * Copy data from an URL to a local file.
     *
     * @param url                String URL to get data from
     * @param fileTo             File to write to
     * @return true if succeeded
     */
    public static boolean wgetDataToFile(String url, File fileTo)
    {
        // Passing a null user agent means no User-Agent header is added to the list, so the
        // request still carries the static userAgent that getInputStream sets by default.
        return wgetDataToFile(url, fileTo, 10000, 10000, null);
    }

    public static boolean wgetDataToFile(String url,
                                         File fileTo, 
                                         int socketTimeout,
                                         int connectionTimeout,
                                         String userAgent)
    {
        boolean ret = false;

        // Allows up to 3 attempts on unknown-host errors, and keepCookie is false, so the shared
        // cookie store is read but never replaced by this download.
        InputStream content = getInputStreamWithUserAgent(url, 3, false, socketTimeout, connectionTimeout, userAgent);

        if (content == null)
        {
            return ret;
        }
        
        byte[] buf;

        try
        {
            // A large fixed buffer is allocated for each call; running out of memory is turned
            // into a false return instead of crashing the caller.
            buf = new byte[2146304];
        }
        catch (OutOfMemoryError e)
        {
            //Just make sure we don't kill the application in case we overflow the memory
            AnvtLog.e(LOG_TAG, "The application is out of memory.");
            return false;
        }

        OutputStream outputStream = null;

        try
        {
            outputStream = new FileOutputStream(fileTo);
            int numBytesRead = 0;

            // Copies until end of stream. A read of zero bytes writes nothing and the loop keeps
            // going.
            while ((numBytesRead = content.read(buf)) != -1)
            {
                if (numBytesRead > 0)
                {
                    outputStream.write(buf, 0, numBytesRead);
                }
            }

            // This close happens before success is recorded, so a failing flush of the file counts
            // as a failure.
            outputStream.close();
            ret = true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes the file when an exception skipped the close above; a second close after
            // success is harmless.
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException ex)
                {
                }
            }

            try
            {
                // The HTTP stream is closed on every path. If that close fails, the result becomes
                // false even when the whole file was written.
                content.close();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                ret = false;
            }
        }

        return ret;
    }

    public static String wpostString(String url, String text)
    {
        // The body is still sent as a UTF-8 string; only the Content-Type header names the form
        // encoding.
        return wpostString(url, text, "application/x-www-form-urlencoded");
    }

    public static String wpostString(String url, String text, String contentType)
    {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("Content-Type", contentType));
        // The given Content-Type goes in as a caller header, which postStringForStream applies
        // after its own User-Agent headers.
        return wpostString(url, text, nvps);
    }

    public static String wpostString(String url, String text, List<NameValuePair> headers)
    {
        String ret = null;

        // Cookies are kept, so the response's cookies replace the shared store. A null stream
        // covers both network errors and HTTP 400 and above.
        InputStream content = postStringForStream(url, text, headers, true);

        if (content == null)
        {
            return ret;
        }

        InputStream inputStream = content;
        StringBuffer contentBuffer = new StringBuffer();
        BufferedReader in = null;

        try
        {
            String line;
            in = new BufferedReader(new InputStreamReader(inputStream));

            while ((line = in.readLine()) != null)
            {
                // Lines are rebuilt with "\n" endings in the same way as in wgetText.
                contentBuffer.append(line + "\n");
            }

            in.close();
            ret = contentBuffer.toString();
        }
        catch (IOException e)
        {
            AnvtLog.e(LOG_TAG, "fetchURLAsText() IO exception while reading content: " + e.getMessage());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        return ret;
    }

    /** 
     * Using the default connection timeout 
     */
    public static InputStream getInputStream(String url)
    {
        // Default stream fetch: 3 attempts, cookies kept, 10-second timeouts, static user agent.
        // The caller owns the stream and must close it.
        return getInputStream(url, 3, true, 10000, 10000);
    }

    public static InputStream getInputStream(String url, String userAgent)
    {
        // Like the single-argument form, but the given user agent replaces the default; null
        // leaves the default in place.
        return getInputStreamWithUserAgent(url, 3, true, 10000, 10000, userAgent);
    }

    public static byte[] wgetByteArray(String url, int socketTimeout, int connectionTimeout)
    {
        // Uses the static user agent and does not replace the shared cookie store.
        InputStream is = getInputStream(url, 3, false, socketTimeout, connectionTimeout);

        if (is == null)
        {
            return null;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[2048];

        try
        {
            // Reads in 2 KB chunks into a growing in-memory buffer, so the whole body must fit in
            // memory.
            while ((nRead = is.read(data)) != -1)
            {
                buffer.write(data, 0, nRead);
            }

            return buffer.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
            }
        }

        return null;
    }

    public static InputStream getInputStream(String url, int numMaxTry, boolean keepCookie,
                                             int socketTimeout, int connectionTimeout)
    {
        // Passes the static field explicitly; the parameter of the next method shadows it.
        return getInputStreamWithUserAgent(url, numMaxTry, keepCookie, socketTimeout, connectionTimeout, JalvilixNetwork.userAgent);

    }

    private static InputStream getInputStreamWithUserAgent(String url, int numMaxTry, boolean keepCookie,
                                             int socketTimeout, int connectionTimeout, String userAgent)
    {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // A null user agent adds no header, so the default set inside getInputStream stays in
        // effect.
        if (userAgent != null)
        {
            headers.add(new BasicNameValuePair("User-Agent", userAgent));
        }

        Tuple<InputStream, HttpResponse> response = getInputStream(url, numMaxTry, keepCookie, socketTimeout, connectionTimeout, headers);
        if (response == null)
        {
            return null;
        }
        else
        {
            // Only the stream is returned; the HttpResponse in the tuple is discarded.
            return response.x;
        }
    }

    /** 
     * Gets the InputStream from a url, following redirects and retrying on unknown host up to numMaxTry
     * times. If keepCookie is set, the cookie store of each response is kept.
     */
    public static Tuple<InputStream, HttpResponse> getInputStream(String url, int numMaxTry, boolean keepCookie,
                                                                  int socketTimeout, int connectionTimeout, List<NameValuePair> headers)
    {

        // Guards the retry loop below, which would otherwise never run and would leave response
        // null.
        if (numMaxTry < 1)
        {
            AnvtLog.e(LOG_TAG, "Zero or less numMaxTry?? " + numMaxTry);
            return null;
        }

        // A plain prefix test, so both http and https pass, and any other scheme is rejected
        // before a client is built.
        if (url.startsWith("http") == false)
        {
            AnvtLog.e(LOG_TAG, "Bad URL: no http: " + url);
            return null;
        }

        HttpParams httpParams = new BasicHttpParams();
        // Automatic redirects are turned off so the loop below can follow each hop itself, record
        // visited URLs and update cookies after every hop.
        httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, Boolean.FALSE);

        HttpResponse response = null;
        DefaultHttpClient httpClient = null;

        // A timeout of zero or less leaves the client default in place instead of being applied.
        if (connectionTimeout > 0)
        {
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        }

        if (socketTimeout > 0)
        {
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        }

        // Every URL already requested in this call; a redirect back to any of them ends the call
        // with null.
        List<String> visitedUrls = new ArrayList<String>();

        // Redirects do not count as tries; only unknown host failures do.
        for (int i = 0; i < numMaxTry; )
        {
            try
            {
                URI uri = null;

                try
                {
                    uri = new URI(url);

                    // Restore the host name in case the URI parser did not set it.
                    uri = fixUriHost(uri, url);
                }
                catch (URISyntaxException e)
                {
                    return null;
                }

                // A new client is built for each attempt and each hop, with the same parameters.
                // Cookies carry over only through the static store.
                httpClient = new DefaultHttpClient(httpParams);

                if (cookieStore != null)
                {
                    httpClient.setCookieStore(cookieStore);
                }

                HttpGet httpGet = new HttpGet(uri);
                httpGet.setHeader("Accept-Encoding", "gzip");
                // This userAgent is the static field, not a parameter. The header loop below runs
                // afterwards, and setHeader replaces a header of the same name, so a caller's
                // User-Agent wins.
                httpGet.setHeader("User-Agent", userAgent);
                httpGet.setHeader(USERAGENT_X, userAgentX);

                // apply specified headers, if any
                if (headers != null)
                {
                    for (NameValuePair header : headers)
                    {
                        httpGet.setHeader(header.getName(), header.getValue());
                    }
                }

                // A Location header sends the loop to the next hop whatever the status code is.
                // This check comes after the cookie store is saved, so cookies set by a redirect
                // are kept.
                response = httpClient.execute(httpGet);

                Header locationHeader = response.getFirstHeader("location");
                if (keepCookie)
                {
                    cookieStore = httpClient.getCookieStore();
                }

                if (locationHeader != null)
                {
                    // If still redirected, continue sending the request to the new location
                    visitedUrls.add(url);
                    url = resolveRedirectUrl(url, locationHeader.getValue());

                    if (url == null)
                    {
                        AnvtLog.e(LOG_TAG, "Unable to redirect request. " + locationHeader.getValue());
                        return null;
                    }

                    if (visitedUrls.contains(url))
                    {
                        AnvtLog.e(LOG_TAG, "Redirect loop at: " + url);
                        return null;
                    }

                    // continue does not increment i, so redirects use up no tries; only the
                    // visited-URL check limits how many hops are followed.
                    continue;
                }

                break;
            }
            catch (UnknownHostException e)
            {
                AnvtLog.e(LOG_TAG, "Request has failed: " + e.getMessage());
                // Clearing response means that, once the tries run out, the check after the loop
                // returns null instead of using an earlier hop's response.
                response = null;

                // Inside the loop i is always below numMaxTry, so each unknown-host failure waits
                // 500 ms and counts one try. With numMaxTry 3, three failures end the loop with
                // response null.
                if (i < numMaxTry)
                {
                    UtilityFunctions.sleep(500);
                    AnvtLog.d(LOG_TAG, "Retrying...");
                    ++i;
                }
                else
                {
                    return null;
                }
            }
            catch (IllegalArgumentException e)
            {
                // Thrown, for example, by the HttpGet constructor when the URI has no usable host.
                AnvtLog.e(LOG_TAG, "Invalid address: " + url);
                return null;
            }
            catch (SocketTimeoutException e)
            {
                AnvtLog.e(LOG_TAG, "Socket timed out while downloading: " + url);
                e.printStackTrace();
                // A timeout is not retried, unlike an unknown host.
                return null;
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        if (response == null)
        {
            return null;
        }

        if (httpClient == null)
        {
            return null;
        }

        try
        {
            HttpEntity entity = response.getEntity();

            int statCode = response.getStatusLine().getStatusCode();
            // For 400 and above, the connection manager is shut down and null is returned, so the
            // caller never sees an error body. A 3xx response without a Location header falls
            // through and returns its body.
            if (statCode >= 400)
            {
                AnvtLog.d(LOG_TAG, "Request has failed: HTTP " + response.getStatusLine().getStatusCode() +
                               " from: " + url);
                httpClient.getConnectionManager().shutdown();
                return null;
            }

            // A response with no entity, such as a 204, gives null just like a failure.
            if (entity != null)
            {
                InputStream inputStream = entity.getContent();
                Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);

                // Check to see if server has gzip-ed the content.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
                {
                    // Matches the "Accept-Encoding: gzip" request header: the stream is
                    // decompressed only when the server says it compressed the body.
                    inputStream = new GZIPInputStream(inputStream);
                }

                // The stream is handed to the caller, who must close it; the client is left open
                // for that reason.
                return new Tuple<InputStream, HttpResponse>(inputStream, response);
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Function to post some content to the specified URL, or as mime-type.
     */
    private static InputStream postStringForStream(String url, String text, List<NameValuePair> headers, boolean keepCookieStore)
    {
        // Built with default parameters, so posts use no timeouts of their own and follow whatever
        // redirects the client handles by default.
        DefaultHttpClient httpClient = new DefaultHttpClient();

        if (cookieStore != null)
        {
            httpClient.setCookieStore(cookieStore);
        }

        HttpPost httpRequest = new HttpPost(url);
        httpRequest.setHeader("User-Agent", JalvilixNetwork.userAgent);
        httpRequest.setHeader(USERAGENT_X, userAgentX);

        // apply specified headers, if any
        for (NameValuePair header : headers)
        {
            httpRequest.setHeader(header.getName(), header.getValue());
        }

        try
        {
            // The text is always encoded as UTF-8, whatever charset the Content-Type header names.
            httpRequest.setEntity(new StringEntity(text, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }

        InputStream stream = executeRequest(httpClient, httpRequest);

        // The store is saved even when the request failed, because the client was created with the
        // current store.
        if (keepCookieStore)
        {
            cookieStore = httpClient.getCookieStore();
        }

        return stream;
    }

    /**
     * If the URI object has no host name, this method gets the host name from
     * the URL string and sets it to the URI object.
     *
     * @param uri URI object
     * @param uriString URL in string object
     * @return URI object with host name set.
     */
    private static URI fixUriHost(URI uri, String uriString)
    {
        try
        {
            // java.net.URI leaves the host null when the authority does not parse as a server
            // name, for example a host containing an underscore. java.net.URL accepts such a host,
            // so its value is copied into URI's private field by reflection.
            if (uri.getHost() == null)
            {
                Field f = URI.class.getDeclaredField("host");
                f.setAccessible(true);
                f.set(uri, new URL(uriString).getHost());
            }
        }
        catch (IllegalArgumentException e)
        {
            AnvtLog.d(LOG_TAG, "Currupted URI class \n" + Log.getStackTraceString(e));
        }
        catch (IllegalAccessException e)
        {
            AnvtLog.d(LOG_TAG, "Currupted URI class \n" + Log.getStackTraceString(e));
        }
        catch (NoSuchFieldException e)
        {
            AnvtLog.d(LOG_TAG, "Currupted URI class \n" + Log.getStackTraceString(e));
        }
        catch (MalformedURLException e)
        {
            AnvtLog.d(LOG_TAG, "Currupted URL \n" + Log.getStackTraceString(e));
        }

        // On any reflection or URL failure, the URI is returned unchanged with no host, and the
        // request that uses it fails later.
        return uri;
    }
    
    /**
     * If the url is redirect and the location is relative url, we will need to
     * convert to redirect url with the same host as the original host.
     *
     * @param originalUrl URL that was requested
     * @param redirectUrl value of the location header
     * @return resolved redirect URL, or null if it is invalid
     */
    private static String resolveRedirectUrl(String originalUrl, String redirectUrl)
    {
        String val = null;

        try
        {
            // A location starting with "/" keeps the original protocol, host and port.
            if (redirectUrl.startsWith("/"))
            {
                URL originalUrlObject = new URL(originalUrl);
                val = new URL(originalUrlObject.getProtocol(), originalUrlObject.getHost(),
                               originalUrlObject.getPort(), redirectUrl).toString();
            }
            else if (redirectUrl.startsWith("."))
            {
                // A location starting with "." is resolved against the original URL.
                URL originalUrlObject = new URL(originalUrl);
                val = new URL(originalUrlObject, redirectUrl).toString();
            }
            else
            {
                // Just using the redirect URL to construct URL object for validation.
                // Note: This is-redundant, but safe way to deal with invalid redirect url.
                val = new URL(redirectUrl).toString();
            }
        }
        catch (MalformedURLException e)
        {
            // Note: val = null on exception back
        }

        // Any other relative location, such as "z" with no leading "/" or ".", has no protocol and
        // so returns null, which callers treat as an invalid redirect.
        return val;
    }

    /**
     * Internal method to execute an HTTP request, and return InputStream.
     */
    private static InputStream executeRequest(DefaultHttpClient httpClient, HttpUriRequest requestType)
    {
        InputStream stream = null;
        HttpResponse response;

        if (httpClient == null)
        {
            AnvtLog.e(LOG_TAG, "Null http client?");
        }
        else
        {
            try
            {
                response = httpClient.execute(requestType);

                if (response != null)
                {
                    HttpEntity entity = response.getEntity();

                    int statCode = response.getStatusLine().getStatusCode();
                    // For 400 and above, the body is drained with consumeContent and null is
                    // returned, so callers cannot tell an HTTP error from a network error.
                    if (statCode >= 400)
                    {
                        AnvtLog.d(LOG_TAG, "Request has failed: HTTP " + response.getStatusLine().getStatusCode() +
                                       " from: " + requestType.getRequestLine());

                        if (entity != null)
                        {
                            entity.consumeContent();
                        }
                    }
                    else
                    {
                        if (entity != null)
                        {
                            // Successful bodies are returned undecoded; unlike the GET path, no
                            // gzip handling is applied here.
                            stream = entity.getContent();
                        }
                    }
                }
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return stream;
    }

    /**
     * Function to get the status code.
     *
     * @param url URL to request
     * @return status code, or -1 on failure
     */
    public static Integer getHead(String url)
    {
        // -1 is returned for a bad URI, a broken redirect, a redirect loop or an I/O error; any
        // real status code from the server is returned as is, including 4xx and 5xx.
        Integer val = -1;

        try
        {
            HttpParams httpParams = new BasicHttpParams();
            httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, Boolean.FALSE);
            // A single client serves every hop of this HEAD request. No timeouts are set, and any
            // cookies it receives are never saved back to the shared store.
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            if (cookieStore != null)
            {
                httpClient.setCookieStore(cookieStore);
            }

            List<String> visitedUrls = new ArrayList<String>();

            // Only a final response, a bad redirect or a repeated URL ends the loop; there is no
            // retry or hop counter as in getInputStream.
            while (true)
            {

                URI uri;

                try
                {
                    uri = new URI(url);

                    // Restore the host name in case the URI parser did not set it.
                    uri = fixUriHost(uri, url);
                }
                catch (URISyntaxException e)
                {
                    e.printStackTrace();
                    return val;
                }

                HttpHead httpHead = new HttpHead(uri);
                httpHead.setHeader("Accept-Encoding", "gzip");
                httpHead.setHeader("User-Agent", userAgent);
                httpHead.setHeader(USERAGENT_X, userAgentX);

                // HEAD returns no body, so no entity is read or released.
                HttpResponse response = httpClient.execute(httpHead);

                Header locationHeader = response.getFirstHeader("location");

                if (locationHeader != null)
                {
                    // If still redirected, continue with the new location.
                    visitedUrls.add(url);
                    url = resolveRedirectUrl(url, locationHeader.getValue());

                    if (url == null)
                    {
                        AnvtLog.e(LOG_TAG, "Unable to redirect request. " + locationHeader.getValue());
                        return val;
                    }

                    if (visitedUrls.contains(url))
                    {
                        AnvtLog.e(LOG_TAG, "Redirect loop at: " + url);
                        return val;
                    }

                    continue;
                }

                // If not redirected at this point, return it.
                return response.getStatusLine().getStatusCode();
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return val;
    }

    /**
     * Creates the default User Agent based on SDK version and OS version.
     * @return User Agent string
     */
    public static String getDefaultUserAgent()
    {
        // Produces "<SDK version> (Linux; Android <release>; <model>) " with a trailing space,
        // used for the X header and the proxy agent.
        String senderId = (JalvilixSDK.getSDKVersionLong() + " (Linux; Android " + Build.VERSION.RELEASE + "; " +
                            Build.MODEL + ") ");

        return senderId;
    }
    
    public static String encodeURI(String URIAddress)
    {
        Uri temporaryUri = Uri.parse(URIAddress); // Anything with spaces or special characters will stop the URI parser from working
        String scheme,authority,path,query,fragment;
        scheme      = temporaryUri.getScheme();      // first get the sections safely
        authority   = temporaryUri.getAuthority();
        path        = temporaryUri.getPath();
        query       = temporaryUri.getQuery();
        fragment    = temporaryUri.getFragment();
        URI encodedUri;
        try
        {
            // this will re-assemble them with encoded and escaped characters
            encodedUri = new URI(scheme,authority,path,query,fragment);
        }
        catch (URISyntaxException ex)
        {
            AnvtLog.d(LOG_TAG, "Unable to encode string, return original address");
            ex.printStackTrace();
            // If the parts cannot be reassembled, the input is returned unchanged, so the caller
            // always gets a string back.
            return URIAddress;
        }
        return encodedUri.toString();
    }

    /**
     * Method used to check if there is connection to the Internet
     * based on the used network connection type.
     *
     * @return true if the active network is connected or connecting
     */
    public static boolean checkInternetConnection(Context context)
    {
        boolean connected = false;

        AnvtLog.d(LOG_TAG, "JalvilixSDK::checkInternetConnection: ");

        // Reading the active network needs the ACCESS_NETWORK_STATE permission in the app
        // manifest.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

        // Check if there is active network connection that is connected or is connecting.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
        {
            connected = true;
        }

        return connected;
    }

    /**
     * Method used to determine the connection type
     *
     * @return network type as reported by UtilityFunctions.getNetworkType
     */
    public static int getConnectionType(Context context)
    {
         AnvtLog.d(LOG_TAG, "JalvilixSDK::getConnectionType: ");

        // The numeric codes come from UtilityFunctions.getNetworkType; the result is passed on
        // unchanged.
        return UtilityFunctions.getNetworkType(context);
    }

    /**
     * Function to post some Form Data to the specified URL, or as mime-type.
     *
     */
    private InputStream postFormForStream(String url, List<NameValuePair> form, String contentType, boolean keepCookieStore)
    {
        DefaultHttpClient httpClient = new DefaultHttpClient();

        if (cookieStore != null)
        {
            httpClient.setCookieStore(cookieStore);
        }

        HttpPost httpRequest = new HttpPost(url);
        // Unlike postStringForStream, the Content-Type is set before the User-Agent headers, and
        // no caller header list can replace them.
        httpRequest.setHeader("Content-Type", contentType);
        httpRequest.setHeader("User-Agent", JalvilixNetwork.userAgent);
        httpRequest.setHeader(USERAGENT_X, userAgentX);

        try
        {
            // Form pairs are URL-encoded with the entity's default charset, because no charset is
            // passed.
            httpRequest.setEntity(new UrlEncodedFormEntity(form));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }

        InputStream stream = executeRequest(httpClient, httpRequest);

        if (keepCookieStore)
        {
            // Saved even when executeRequest returned null, the same rule as in
            // postStringForStream.
            cookieStore = httpClient.getCookieStore();
        }

        return stream;
    }
}
