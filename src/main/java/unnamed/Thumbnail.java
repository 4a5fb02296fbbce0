/*
 * A thumbnail image URL and its size. copy makes a new Size, so edits to the copy's size leave the
 * original alone, and it requires size to be non-null.
 */
package unnamed;

public class Thumbnail implements Cloneable {
    public String url;
    public Size size;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public Thumbnail copy() {
        Thumbnail result = new Thumbnail();

        result.url = this.url;
        result.size = this.size.copy();

        return result;
    }
}
