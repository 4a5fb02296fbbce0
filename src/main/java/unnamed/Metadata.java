/*
 * PlaceData creates a new instance of this class on reset and copies it through the copy
 * constructor when cloned. The no-argument constructor leaves all four fields null.
 */
package unnamed;

/**
 * A title and subtitle, and the author's name and address. The copy constructor copies all.
 */
public class Metadata {

    private String title;
    private String subtitle;
    private String authorName;
    private String authorUri;

    public Metadata() {
        title = null;
        subtitle = null;
    }

    /**
     * Strings are immutable, so copying the fields gives an instance independent of the source.
     */
    public Metadata(Metadata from) {
        this.title = from.title;
        this.subtitle = from.subtitle;
        this.authorName = from.authorName;
        this.authorUri = from.authorUri;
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

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorUri(String authorUri) {
        this.authorUri = authorUri;
    }
}
