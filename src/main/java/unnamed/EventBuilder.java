package unnamed;

/**
 * Builds the SDK's events for one tracked view: each names the session, the view, the session
 * info and the privacy and stopped states, then the event's type and values.
 */
class EventBuilder
{
    private String sessionId;
    private String viewName;
    private String sessionInfo;
    private boolean privacyMode;
    private boolean stopped;

    EventBuilder(SdkConfig config)
    {
    }

    void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    void setViewName(String viewName)
    {
        this.viewName = viewName;
    }

    void setSessionInfo(String sessionInfo)
    {
        this.sessionInfo = sessionInfo;
    }

    void setPrivacyMode(boolean privacyMode)
    {
        this.privacyMode = privacyMode;
    }

    void setStopped(boolean stopped)
    {
        this.stopped = stopped;
    }

    /** For example "load|1|main|sid=1|p1|s0|url=https://…". */
    String build(String type, String values)
    {
        return type + "|" + this.sessionId + "|" + this.viewName + "|" + this.sessionInfo
                + "|p" + (this.privacyMode ? 1 : 0) + "|s" + (this.stopped ? 1 : 0) + "|" + values;
    }
}
