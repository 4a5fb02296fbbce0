/*
 * Chooses one of two animator implementations when it is constructed and forwards the appear,
 * disappear and animator-creation calls to it.
 */
package unnamed;

import android.animation.Animator;
import android.os.Build;
import android.view.ViewGroup;

/**
 * Delegates to a KitKat implementation on API 19 and newer, and to a legacy
 * implementation on older platforms.
 */
public class TransitionAnimator extends VisibilityTransitionBase {

    /**
     * A positive column count is passed on; zero or a negative value selects the constructor
     * without columns.
     */
    public TransitionAnimator(int columns) {
        super(true);
        if (Build.VERSION.SDK_INT >= 19) {
            if (columns > 0) {
                impl = new KitKatAnimator(this, columns);
            } else {
                impl = new KitKatAnimator(this);
            }
        } else {
            if (columns > 0) {
                impl = new LegacyAnimator(this, columns);
            } else {
                impl = new LegacyAnimator(this);
            }
        }
    }

    /**
     * -1 selects the constructors without columns.
     */
    public TransitionAnimator() {
        this(-1);
    }

    @Override
    public void onDisappear(TransitionValues transition) {
        impl.onDisappear(transition);
    }

    @Override
    public void onAppear(TransitionValues transition) {
        impl.onAppear(transition);
    }

    @Override
    public Animator onCreateAnimator(ViewGroup sceneRoot, TransitionValues startValues,
                                     TransitionValues endValues){
        return impl.onCreateAnimator(sceneRoot, startValues, endValues);
    }
}
