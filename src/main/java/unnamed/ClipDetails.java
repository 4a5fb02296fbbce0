/*
 * Technical details of a clip, whose copy duplicates size and the tag list.
 */
package unnamed;

import java.util.ArrayList;

public class ClipDetails implements Cloneable {
    public Size size;
    public int bitrate;
    public float frameRate, aspectRatio;
    public ArrayList<String> tags = new ArrayList<>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public ClipDetails copy() {
        ClipDetails result = new ClipDetails();

        // size must be non-null for copy to succeed.
        result.size = this.size.copy();
        result.bitrate = this.bitrate;
        result.frameRate = this.frameRate;
        result.aspectRatio = this.aspectRatio;
        // The result is a new list holding the same String elements. The unchecked cast holds
        // because tags is declared as ArrayList<String>.
        result.tags = (ArrayList<String>) this.tags.clone();

        return result;
    }
}
