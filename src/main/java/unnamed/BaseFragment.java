package unnamed;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments.
 */
public abstract class BaseFragment extends Fragment {

    /** A preference key of this fragment's own, so that two pages of one kind keep their settings apart. */
    protected String getPreferenceKey(String key) {
        return getClass().getSimpleName() + "." + key;
    }
}
