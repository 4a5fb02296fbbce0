package unnamed;

/** The time the SDK stamps its events with. */
class Clock
{
    long now()
    {
        return System.currentTimeMillis();
    }
}
