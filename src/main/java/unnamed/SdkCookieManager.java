/*
 * Every cookie call targets one fixed URL, so all SDK cookies share a single cookie string that is
 * read back in full. initialize first removes earlier SDK cookies and then sets the afx marker.
 * Per-view "cs_" cookies start at "-2". restoreState, run by the refresh task, reads each of them
 * and turns its value into a tracker activation or deactivation through the session store. The
 * meta cookie holds an encoded copy of the queue's metadata.
 */
package unnamed;

// Provides helpers for writing/removing named SDK cookies and applying
// the values stored in the "cs_" cookies to their web view trackers.
class SdkCookieManager
{
    final SdkConfig config;
    final CookieStore2 cookieStore;
    final SessionStore sessionStore;

    SdkCookieManager(SdkConfig config, CookieStore2 cookieStore, SessionStore sessionStore)
    {
        this.config = config;
        this.cookieStore = cookieStore;
        this.sessionStore = sessionStore;
    }

    void initialize()
    {
        pruneCookies();
        // Pruning first keeps the afx marker written here from being removed again, because
        // pruneCookies deletes afx along with the other SDK cookies.
        storeCookie("afx", "1");
    }

    void removeCookie(String name)
    {
        String u = "https://cookies.example/rs/sdk/b.html";
        this.cookieStore.clearCookie(u, name);
    }

    void storeCookie(String name, String value)
    {
        String u = "https://cookies.example/rs/sdk/b.html";
        this.cookieStore.writeCookie(u, name, value);
    }

    /**
     * The task does nothing while the session store has no trackers, and it swallows any
     * exception, so an error while reading or applying cookies does not propagate out of run.
     */
    Runnable createRefreshTask()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (sessionStore.hasTrackers())
                    {
                        restoreState();
                    }
                }
                catch(Exception e)
                {
                }
            }
        };
    }

    /**
     * u is the cookie name, used as the key for the tracker lookup. The start of the value picks
     * the action. "-1" deactivates an active tracker and "-2" does nothing. Any other value
     * activates only an inactive tracker, so an active tracker ignores new values.
     */
    void applyCookieValue(String u, String rawCookieValue)
    {
        WebViewTracker gt = this.sessionStore.getTracker(u);

        if (gt != null)
        {
            if (rawCookieValue.startsWith("-1"))
            {
                if (gt.isActive())
                {
                    gt.deactivate();
                }
            }
            else if (rawCookieValue.startsWith("-2"))
            {
                // "-2" is the initial value of the cookie; nothing to apply.
            }
            else if (!gt.isActive())
            {
                int tmp = 0;
                try
                {
                    // The first character must be a digit and becomes the activation argument; for
                    // "3-80.6" this gives 3. A non-digit makes parseInt throw, and the cookie is
                    // ignored.
                    tmp = Integer.parseInt(rawCookieValue.substring(0, 1));
                    int scale = 50;

                    // A scale is read only when a dash sits in the second position: "3-80.6"
                    // rounds to 81, while "3" or "3x" keep the default 50. An unparseable scale
                    // also keeps 50 and still activates.
                    if (rawCookieValue.length() > 2 && rawCookieValue.charAt(1) == '-')
                    {
                        try
                        {
                            scale = Math.round(Float.valueOf(rawCookieValue.substring(2)));
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    gt.setScale(scale);
                    gt.activate(tmp);
                }
                catch(NumberFormatException e)
                {
                }
            }
        }
    }

    /**
     * Matches by prefix of each trimmed cookie: a key of "cs_" is true if any view cookie exists,
     * and "a" would match "afx". A null or empty cookie string gives false.
     */
    boolean hasCookie(String key)
    {
        String u = "https://cookies.example/rs/sdk/b.html";

        String cookie = this.cookieStore.readCookie(u);

        if (cookie != null && cookie.length() > 0)
        {
            String[] cookies = cookie.split(";");

            if (cookies.length > 0)
            {
                for (String c : cookies)
                {
                    c = c.trim();

                    if (c.startsWith(key))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    void clearAfx()
    {
        removeCookie("afx");
    }

    void setMetaCookie(String value)
    {
        // Single quotes are escaped before encoding, so it's is stored as the encoding of it\'s.
        // If encoding throws, no cookie is written and any earlier meta cookie stays.
        String processed = value.replace("'", "\\'");

        try
        {
            String encoded = StringEncoder.encode(processed);
            storeCookie("meta", encoded);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Clears only SDK cookies, meaning names starting with cs_ plus afx and meta; other cookies at
     * the URL are left alone. A null cookie string means there is nothing to prune.
     */
    void pruneCookies()
    {
        String u = "https://cookies.example/rs/sdk/b.html";
        String cookie = this.cookieStore.readCookie(u);

        if (cookie != null)
        {
            String[] cookies = cookie.split(";");
            String[] pair;

            for (String c : cookies)
            {
                pair = c.split("=");

                String key = pair[0].trim();

                if (key.length() > 0)
                {
                    if (key.startsWith("cs_") || key.equals("afx") || key.equals("meta"))
                    {
                        this.cookieStore.clearCookie(u, pair[0]);
                    }
                }
            }
        }
    }

    /**
     * Each entry is split at its first "=", so values may hold further "=" characters; entries
     * with no name or an empty value are skipped. For " cs_3=1-50" the key is "cs_3" and the value
     * "1-50". Keys keep the cs_ prefix because trackers are registered under the full cookie name.
     */
    void restoreState()
    {
        String cookie = this.cookieStore.readCookie("https://cookies.example/rs/sdk/b.html");
        String[] cookies = cookie.split(";");

        int index = 0;
        String key = null;
        String value = null;

        if (cookies.length > 0)
        {
            for(String ck : cookies)
            {
                index = ck.indexOf("=");
                if (index > 0 && index < ck.length() -1)
                {
                    key = ck.substring(0, index).trim();
                    value = ck.substring(index + 1, ck.length());
                    if(key.regionMatches(0,"cs_",0, 3))
                    {
                        applyCookieValue(key, value);
                    }
                }
            }
        }
    }
}
