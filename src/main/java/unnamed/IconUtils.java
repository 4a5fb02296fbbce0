package unnamed;

import java.util.Locale;

/**
 * The drawable that shows a weather condition: "wxcond_flat_" and the feed's icon code.
 */
public class IconUtils {

    public static String getIconName(String iconCode) {
        return iconCode == null ? null : "wxcond_flat_" + iconCode.toLowerCase(Locale.US);
    }
}
