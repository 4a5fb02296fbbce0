package unnamed;

import java.util.List;

/** Queues the trackers' events unless tracking is stopped, and hands them on when asked. */
class EventSender
{
    private final TrackingSettings trackingSettings;
    private final EventQueue eventQueue;

    EventSender(TrackingSettings trackingSettings, EventQueue eventQueue)
    {
        this.trackingSettings = trackingSettings;
        this.eventQueue = eventQueue;
    }

    void send(String event)
    {
        if (!this.trackingSettings.isStopped())
        {
            this.eventQueue.add(event);
        }
    }

    List<String> takeAll()
    {
        return this.eventQueue.takeAll();
    }
}
