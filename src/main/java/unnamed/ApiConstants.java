/*
 * Holds one shared constant, NONE, whose value is null.
 */
package unnamed;

public class ApiConstants {

    public final static String NONE = null;

}
