package unnamed;

/**
 * A title and subtitle. The copy constructor copies both.
 */
public class Metadata {

    private String title;
    private String subtitle;

    public Metadata() {
        title = null;
        subtitle = null;
    }

    public Metadata(Metadata from) {
        this.title = from.title;
        this.subtitle = from.subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
