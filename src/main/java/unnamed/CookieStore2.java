/*
 * Cookie access by URL, implemented by the bridge that the factory returns.
 */
package unnamed;

interface CookieStore2
{
    String readCookie(String u);

    void clearCookie(String u, String value);

    void writeCookie(String u, String name, String value);
}
