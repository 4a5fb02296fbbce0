/*
 * Mutable holder for one keyed entry's label, value and ordering numbers.
 */
package unnamed;

public class EntryValue {

    public String key = null;
    public String label = null;
    public String value = null;
    public int priority = 0;
    public int order = 0;
    public int count = 0;
}
