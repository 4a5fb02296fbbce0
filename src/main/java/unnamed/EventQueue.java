package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The events waiting to be handed to the page, and the session they belong to: its id, the
 * included and excluded ids, and the screen scale.
 */
class EventQueue
{
    private final TrackingController controller;
    private final PageScanner pageScanner;
    private final ConcurrentLinkedQueue<String> events = new ConcurrentLinkedQueue<>();
    private volatile String sessionId = "-1";
    private volatile String includedIds = "-1";
    private volatile String excludedIds = "-1";

    EventQueue(SdkConfig config, TaskScheduler executor, TrackingController controller, PageScanner pageScanner)
    {
        this.controller = controller;
        this.pageScanner = pageScanner;
    }

    void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    void setIncludedIds(String includedIds)
    {
        this.includedIds = includedIds;
    }

    void setExcludedIds(String excludedIds)
    {
        this.excludedIds = excludedIds;
    }

    /** Takes the included and excluded ids again from the controller. */
    void refresh()
    {
        this.includedIds = this.controller.getIncludedIds();
        this.excludedIds = this.controller.getExcludedIds();
    }

    String getSessionInfo()
    {
        return "sid=" + this.sessionId + ";scale=" + this.pageScanner.getScale();
    }

    /** What the page is told of the session, in the meta cookie. */
    String getMeta()
    {
        return "{'sid':'" + this.sessionId + "','inc':'" + this.includedIds + "','exc':'" + this.excludedIds + "'}";
    }

    void add(String event)
    {
        this.events.add(event);
    }

    List<String> takeAll()
    {
        List<String> taken = new ArrayList<>();
        for (String event = this.events.poll(); event != null; event = this.events.poll())
        {
            taken.add(event);
        }
        return taken;
    }

    void release()
    {
        this.events.clear();
    }
}
