/*
 * A width and height pair, zero by default, whose copy and clone return a new Size with the same
 * values.
 */
package unnamed;

public class Size implements Cloneable {
    public float width, height;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public Size() {
        this.width = 0f;
        this.height = 0f;
    }

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public Size copy() {
        return new Size(this.width, this.height);
    }
}
