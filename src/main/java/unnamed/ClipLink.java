/*
 * A credit's text and URL, whose copy and clone return a new instance sharing the same strings.
 */
package unnamed;

public class ClipLink implements Cloneable {
    public String text, url;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public ClipLink copy() {
        ClipLink result = new ClipLink();

        result.text = this.text;
        result.url = this.url;

        return result;
    }
}
