/*
 * Helpers for support-library fragments: lookups by id and tag, showing or adding a fragment
 * inside a transaction, popping the whole back stack, a visibility check, and creating media
 * fragments from class names built at run time. The lookup and back-stack helpers cast the Context
 * to FragmentActivity. showOrAddFragment only adds operations to the caller's transaction, so the
 * caller must still commit it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.valteno.android.utils.ReflectUtils;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import com.valteno.android.whitelabel.fragments.mediaViewer.MediaViewerFragment;
import com.valteno.android.whitelabel.fragments.mediaViewer.WHTMediaViewerFragment;
import com.valteno.android.utils.StringUtils;

public class FragmentUtils {

    public static Fragment findFragmentById2(Context context, int fragmentId) {
        // Throws ClassCastException if the context is not a FragmentActivity.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(fragmentId);
        return fragment;
    }

    public static Fragment findChildFragmentByTag(Fragment fragment, String childTag) {
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        Fragment childFragment = childFragmentManager.findFragmentByTag(childTag);
        return childFragment;
    }

    /**
     * Does nothing when activity is null or layoutId is 0. An added fragment is only shown.
     * Otherwise replace is used when the container already has child views, so fragments already
     * in that container are swapped out rather than stacked, and add is used for an empty or
     * missing container. The transaction is never committed here.
     */
    public static void showOrAddFragment(FragmentTransaction transaction, Activity activity, Fragment fragment, String idTag, int layoutId) {
        if (activity != null && layoutId != 0) {
            if (fragment.isAdded()) {
                transaction.show(fragment);
                fragment.setUserVisibleHint(true);
            }
            else {
                ViewGroup layout = (ViewGroup)activity.findViewById(layoutId);
                boolean hasData = layout != null && layout.getChildCount() > 0;
                if (hasData) {
                    transaction.replace(layoutId, fragment, idTag);
                }
                else {
                    transaction.add(layoutId, fragment, idTag);
                }
                transaction.show(fragment);
                fragment.setUserVisibleHint(true);
            }
        }
    }

    public static void removeChildFragment(Fragment parentFragment, Fragment childFragment) {
        if (parentFragment != null && childFragment != null) {
            parentFragment.getChildFragmentManager().beginTransaction().remove(childFragment).commit();
        }
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry, which empties the whole back
     * stack. The IllegalStateException that a pop can throw once state has been saved is
     * swallowed, but a failed cast is not caught.
     */
    public static void popBackStackSafely(Context context, boolean immediate) {
        FragmentActivity fragmentActivity;
        try {
            fragmentActivity = (FragmentActivity)context;
            if (immediate) {
                fragmentActivity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            else {
                fragmentActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        catch (IllegalStateException e) {
            // ignored
        }
    }

    /**
     * True only for a non-null fragment that is added, not hidden and not detached.
     */
    public static boolean isFragmentVisible(Fragment fragment) {
        boolean visible = false;
        if (fragment != null) {
            boolean isHidden = fragment.isHidden();
            boolean isAdded = fragment.isAdded();
            boolean isDetached = fragment.isDetached();
            visible = !isHidden && isAdded && !isDetached;
        }
        return visible;
    }

    public static BaseMediaFragment createMediaFragment(String mediaType) {
        BaseMediaFragment fragment = null;

        if(StringUtils.hasText(mediaType)) {
            // Builds the class name from the media type, so "Video" gives "WHTVideoFragment";
            // ReflectUtils then instantiates it by name. An empty or null type returns null.
            String className = String.format("WHT%sFragment", mediaType);

            if(StringUtils.hasText(className)) {
                fragment = (BaseMediaFragment) ReflectUtils.newInstance(className);
            }

        }
        return fragment;
    }

    public static WHTMediaViewerFragment getMediaViewerFragment() {
        return (WHTMediaViewerFragment) ReflectUtils.newInstance("WHTMediaViewerFragment");
    }

    public static MediaViewerFragment createMediaViewerFragment() {
        return new MediaViewerFragment();
    }
}
