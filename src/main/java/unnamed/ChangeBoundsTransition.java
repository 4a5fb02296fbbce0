/*
 * Wraps the platform ChangeBounds transition for a TransitionOwner through the base class's init.
 */
package unnamed;

import android.annotation.TargetApi;
import android.transition.ChangeBounds;

@TargetApi(19)
class ChangeBoundsTransition extends PlatformTransitionWrapper {

    public ChangeBoundsTransition(TransitionOwner component) {
        super();

        init(component, new ChangeBounds());
    }
}
