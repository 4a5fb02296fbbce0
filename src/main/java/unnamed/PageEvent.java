package unnamed;

/** Told of a page event of a tracked WebView: the page at the URL started loading, or loaded. */
interface PageEvent
{
    void onPageEvent(String url);
}
