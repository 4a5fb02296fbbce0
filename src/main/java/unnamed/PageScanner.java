package unnamed;

/** The screen's scale (pixels per CSS pixel), read once from the display. */
class PageScanner
{
    private final TaskScheduler executor;
    private float scale;

    PageScanner(TaskScheduler executor)
    {
        this.executor = executor;
    }

    float getScale()
    {
        if (this.scale == 0)
        {
            this.scale = this.executor.getActivityRegistry().getContext().getResources().getDisplayMetrics().density;
        }
        return this.scale;
    }

    void release()
    {
        this.scale = 0;
    }
}
