/*
 * Mutable holder for tracking flags, the session id and count, and two ordered, duplicate-free
 * lists of included and excluded ids. Defaults are session id "-1" with auto-discovery and privacy
 * mode on and every other flag off. The lists are read as comma-joined strings, with "-1" standing
 * for an empty list. urls starts null and getUrls returns it as is.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

class TrackingSettings
{
    int sessionCount;
    String sessionId;
    boolean enabled;
    boolean paused;
    boolean manualTracking;
    boolean autoDiscovery;
    boolean debug;
    boolean consentGiven;
    boolean stopped;
    boolean privacyMode;
    final ArrayList<String> includedIds;
    final ArrayList<String> excludedIds;
    String[] urls;

    TrackingSettings()
    {
        this.includedIds = new ArrayList<>();
        this.excludedIds = new ArrayList<>();
        this.sessionId = "-1";
        this.enabled = false;
        this.paused = false;
        this.manualTracking = false;
        this.autoDiscovery = true;
        this.sessionCount = 0;
        this.consentGiven = false;
        this.stopped = false;
        this.privacyMode = true;
    }

    int getSessionCount()
    {
        return sessionCount;
    }

    /**
     * Joins with commas and no trailing separator: ["a","b"] gives "a,b", one item gives no comma,
     * and an empty list gives "". The 16 characters per item only size the initial buffer.
     */
    String joinList(ArrayList<String> list)
    {
        StringBuilder sb = new StringBuilder(list.size() * 16);
        Iterator<String> it = list.iterator();

        while (it.hasNext())
        {
            String s = it.next();
            sb.append(s);

            if (it.hasNext())
            {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    void setSessionCount(int count)
    {
        this.sessionCount = count;
    }

    void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    String getSessionId()
    {
        return sessionId;
    }

    /**
     * Null and blank ids are ignored and spaces are trimmed, so " x " and "x" are one entry;
     * insertion order is kept.
     */
    void addExcludedId(String nid)
    {
        if (nid == null)
        {
            return;
        }

        nid = nid.trim();

        if (nid.length() == 0)
        {
            return;
        }

        try
        {
            if (!this.excludedIds.contains(nid))
            {
                this.excludedIds.add(nid);
            }
        }
        catch (Exception e)
        {
        }
    }

    void setManualTracking(boolean manualTracking)
    {
        this.manualTracking = manualTracking;
    }

    /**
     * Follows the same rules as addExcludedId: null and blank ids are dropped, ids are trimmed,
     * and duplicates are skipped.
     */
    void addIncludedId(String nid)
    {
        if (nid == null)
        {
            return;
        }

        nid = nid.trim();

        if (nid.length() == 0)
        {
            return;
        }

        try
        {
            if (!this.includedIds.contains(nid))
            {
                this.includedIds.add(nid);
            }
        }
        catch (Exception e)
        {
        }
    }

    void setAutoDiscovery(boolean autoDiscovery)
    {
        this.autoDiscovery = autoDiscovery;
    }

    String[] getUrls()
    {
        return this.urls;
    }

    void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    boolean isEnabled()
    {
        return enabled;
    }

    void setConsentGiven(boolean consentGiven)
    {
        this.consentGiven = consentGiven;
    }

    boolean isPaused()
    {
        return paused;
    }

    void setStopped(boolean stopped)
    {
        this.stopped = stopped;
    }

    boolean isManualTracking()
    {
        return manualTracking;
    }

    void setPrivacyMode(boolean privacyMode)
    {
        this.privacyMode = privacyMode;
    }

    boolean isAutoDiscovery()
    {
        return autoDiscovery;
    }

    boolean isDebug()
    {
        return debug;
    }

    boolean isConsentGiven()
    {
        return consentGiven;
    }

    boolean isStopped()
    {
        return stopped;
    }

    boolean isPrivacyMode()
    {
        return privacyMode;
    }

    /**
     * An empty list yields "-1" rather than the "" that joinList would return.
     */
    String getExcludedIds()
    {
        if (this.excludedIds.size() < 1)
        {
            return "-1";
        }

        return joinList(this.excludedIds);
    }

    String getIncludedIds()
    {
        if (this.includedIds.size() < 1)
        {
            return "-1";
        }

        return joinList(this.includedIds);
    }
}
