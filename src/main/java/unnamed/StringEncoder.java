package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Encodes a value for a cookie or URL (UTF-8, form encoding). */
class StringEncoder
{
    static String encode(String value) throws UnsupportedEncodingException
    {
        return URLEncoder.encode(value, "UTF-8");
    }
}
