package unnamed;

import com.valteno.android.utils.AppResources;

/**
 * The drawable of the current conditions' icon, or 0 when there is none.
 */
public class IconResolver {

    public static int resolve(CurrentConditions conditions) {
        String name = conditions != null ? IconUtils.getIconName(conditions.getIconCode()) : null;
        return name != null ? AppResources.getResourceId(name, "drawable") : 0;
    }
}
