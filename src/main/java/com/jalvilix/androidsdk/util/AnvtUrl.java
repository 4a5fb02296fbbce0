package com.jalvilix.androidsdk.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * This is utility class to manipulate URL and its parameters.
 *
 */
public class AnvtUrl
{
    private String TAG = "AnvtUrl";
    /**
     * Replaced, not changed in place, when parameters change. getURL returns whichever instance is
     * current.
     */
    URL url;

    /**
     * Constructor
     *
     * @param url URL object to be manipulated.
     */
    public AnvtUrl(URL url)
    {
        this.url = url;
    }

    /**
     * Method to construct base URL from URL object.
     * Base URL will have either:
     *
     *   protocol :// hostname : port # path
     *
     *      or
     *
     *   protocol :// hostname path.
     *
     * @param url URL object
     * @return Base URL string
     */
    private static String buildBaseUrl(URL url)
    {
        String protocol = url.getProtocol();
        String hostname = url.getHost();
        int port = url.getPort();
        String path = url.getPath();

        // Construct base URL: protocol :// hostname : port # path    or
        //                     protocol :// hostname path
        String baseURL = protocol + "://" + hostname;

        // getPort returns -1 when the URL has no explicit port, so only an explicit port is
        // written.
        if (port > 0)
        {
            baseURL += (":" + port);
        }

        baseURL += path;

        return baseURL;
    }

    /**
     * Percent-encodes a parameter name or value as UTF-8.
     */
    private static String encodeParam(String s)
    {
        if (s == null)
        {
            return s;
        }
        try
        {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return s;
        }
    }

    /**
     * Return a list of name value pair of the paramters.
     *
     * @return List<NameValuePair>
     */
    public List<NameValuePair> getParams()
    {
        List<NameValuePair> urlParam = null;

        try
        {
            // Query values are percent-decoded as UTF-8. Returns null if the URL cannot be
            // converted to a URI.
            urlParam = URLEncodedUtils.parse(url.toURI(), "UTF-8");
        }
        catch (URISyntaxException e)
        {
            AnvtLog.e(TAG, "Err while getting parameters: " + e.getMessage());
        }

        return urlParam;
    }

    /**
     * Add additional parameter to the URL
     *
     * @param name Name of the parameter
     * @param value Value for the parameter.
     * @return True if successful and false otherwise.
     */
    public boolean addParams(String name, String value)
    {
        // On a parse failure the URL is left unchanged and false is returned. New parameters are
        // appended after existing ones, so a duplicate name appears twice.
        List<NameValuePair> params = getParams();
        if (params == null)
        {
            return false;
        }

        params = new ArrayList<NameValuePair>(params);
        params.add(new URLParam(name, value));

        return rebuildUrl(params);
    }

    /**
     * Return URL object of the URL.
     *
     * @return URL object
     */
    public URL getURL()
    {
        return url;
    }

    /**
     * Method to update URL based on new parameters
     *
     * @param params List of name value pair.
     * @return True if successful and false otherwise.
     */
    private boolean rebuildUrl(List<NameValuePair> params)
    {
        // Parameters are written in list order, the first after "?" and the rest after "&", so
        // [a=1, b=2] gives the base plus "?a=1&b=2". An empty list yields the base URL alone.
        boolean ret = true;
        String firstDelim = "?";
        boolean isFirstEntry = true;
        String urlString = buildBaseUrl(url);

        for (NameValuePair param : params)
        {
            if (isFirstEntry)
            {
                urlString += (firstDelim + encodeParam(param.getName()) + "=" + encodeParam(param.getValue()));
                isFirstEntry = false;
                continue;
            }

            urlString += ("&" + encodeParam(param.getName()) + "=" + encodeParam(param.getValue()));
        }

        try
        {
            url = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            // The previous URL is kept when the rebuilt string is not a valid URL.
            AnvtLog.e(TAG, "Unable to update url");
            ret = false;
        }

        return ret;
    }

    /**
     * Internal class to construct name value pair object.
     *
     */
    class URLParam implements NameValuePair
    {
        /**
         * This minimal NameValuePair lets new entries join the list returned by
         * URLEncodedUtils.parse.
         */
        String name;
        String value;

        /**
         * Constructor
         *
         * @param name Name of the parameter
         * @param value Value of the parameteer
         */
        public URLParam(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        /**
         * Method to return name of the parameter.
         *
         * @return Name of the parameter.
         */
        @Override
        public String getName()
        {
            return this.name;
        }

        /**
         * Method to return value of the parameter
         *
         * @return Value of the parameter
         */
        @Override
        public String getValue()
        {
            return this.value;
        }
    }
}
