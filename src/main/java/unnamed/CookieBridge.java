/*
 * Implements the cookie interface on top of the host's cookie manager, reading and writing cookies
 * by URL.
 */
package unnamed;

class CookieBridge implements CookieStore2
{
    WebViewHost host;

    CookieBridge(WebViewHost host)
    {
        this.host = host;
    }

    @Override
    public String readCookie(String u)
    {
        return this.host.getCookieManager().getCookie(u);
    }

    @Override
    public void clearCookie(String u, String value)
    {
        // Deletes the cookie by writing the given name with an empty value and an expiry in the
        // past.
        this.host.getCookieManager().setCookie(u, value + "=; expires=Thu, 01 Jan 1970 00:00:01 GMT;");
    }

    @Override
    public void writeCookie(String u, String name, String value)
    {
        this.host.getCookieManager().setCookie(u, name + "=" + value);
    }
}
