/*
 * Shows dialogs, toasts and the splash image, hides or toggles the soft keyboard, and runs code
 * after layout or after an animation. Dialog and toast calls are posted through
 * ThreadUtils.postToMainThread. fadeOutSplash runs showLaunchImage, a delayed fade-out and
 * removeFromParent in that order, then calls back. runWhenLaidOut uses
 * AppUtils.removeLayoutListener to detach its listener on both old and new API levels.
 */
package com.valteno.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * UI utilities.
 */
public final class UiUtils {

    // Alert dialog

    public static void showAlertDialog(Context ctx, String title, String message) {
        // Final copies let the anonymous Runnable below capture the arguments.
        final Context uictx = ctx;
        final String uititle = title;
        final String uimessage = message;

        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(uictx);
                    if (uititle != null) {
                        builder.setTitle(uititle);
                    }
                    builder.setMessage(uimessage);
                    // Back presses and outside taps don't close the dialog; only the OK button
                    // does.
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    // show throws BadTokenException when the context's window is gone, as with a
                    // finished activity; the dialog is then dropped without notice.
                    alert.show();
                } catch (WindowManager.BadTokenException ignore) {
                }
            }
        });
    }

    public static void showToast(final String message) {
    	ThreadUtils.postToMainThread(new Runnable() {
    		@Override
			public void run() {
				// The app context is used, so a toast can appear without an activity.
				Context context = AppResources.getContext();
				if(context != null) {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	            }
			}
    	});
    }
    
    // Keyboard

    /**
     * Toggle the keyboard visibility.
     * @param requester IME requester. Not null.
     */
    public static void toggleKeyboard(Context requester) {
        InputMethodManager imm = (InputMethodManager)requester.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideKeyboard(View view) {
	    InputMethodManager imm =
                (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token picks which window's keyboard to hide.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    public static void hideActivityKeyboard(Activity activity) {
    	View view = activity.getCurrentFocus();
        // With no focused view, nothing is hidden.
        if(view != null) {
            hideKeyboard(view);
        }
    }
    
    // Devices and OS
    
    @SuppressLint("NewApi")
	public static int getDialogTheme() {
    	// Holo dialogs exist from API 11; older releases use the original dialog theme.
    	return
    		(AppUtils.isAtLeastApi11()) ? android.R.style.Theme_Holo_Dialog : android.R.style.Theme_Dialog;
    }
    
    // Layout
    
    public interface LayoutCallback {
    	void onLaidOut();
    }
    
    /**
     * Defers call until view is laid out i.e. has its actual size.
     * @param view - view to listen for first layout on. Not null.
     * @param callback - code to execute. Not null.
     */
    public static void runWhenLaidOut(
    		final View view,
    		final LayoutCallback callback) {
    	if(view != null && callback != null) {
        	view.getViewTreeObserver().addOnGlobalLayoutListener(
    			new ViewTreeObserver.OnGlobalLayoutListener() {
    				@Override
                    public void onGlobalLayout() {
                	 	// The listener fires on every global layout, so it is removed after its
                	 	// first call and the callback runs only once.
                	 	callback.onLaidOut();
                	 	// The observer is fetched again because the one used at registration may
                	 	// no longer be alive, and calling remove on a dead observer throws
                	 	// IllegalStateException.
                	 	ViewTreeObserver cvo = view.getViewTreeObserver();
                	 	if(cvo.isAlive()) {
                	 		AppUtils.removeLayoutListener(cvo, this);
                	 	}
                    }
    			});
    	}
    }
    
    // Animation complete
    
    public static interface AnimationEndCallback {
    	public void onEnd();
    }
    
    public static void fadeOutSplash(
    		final Activity activity,
    		final ImageView imageView,
    		long delayMillis,
    		final AnimationEndCallback callback) {
    	// Nothing is shown or scheduled unless both the image view and the callback are set;
    	// delayMillis is how long the image stays fully visible before fading.
    	if(imageView != null && callback != null) {
    		// Show launch image
    		showLaunchImage(imageView);

    		// Fade out launch image
    		ThreadUtils.postToMainThreadDelayed(new Runnable() {
				@Override
                public void run() {
	    			Animation animation = AnimationUtils.loadAnimation(
	    					imageView.getContext(),
	    					R.anim.fadeout_image);
					// Fixes the fade at 300 ms, whatever duration the animation resource sets.
					animation.setDuration(300);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The image leaves the view hierarchy before the callback runs.
							UiUtils.removeFromParent(imageView);

                            // Tablets follow the sensor orientation after the splash
                            if(ScreenUtils.isTablet()) {
                                activity.setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }

							if(callback != null) {
								callback.onEnd();
							}
						}
					});
				    imageView.startAnimation(animation);
    			}
    		}, delayMillis);
    	}
    }
    
    private static void showLaunchImage(ImageView launchImage) {
    	// Phones get the phone image; other devices choose by orientation, so a tablet in
    	// landscape gets launch_image_tablet_landscape.
    	int resId =
    		ScreenUtils.isPhone() ?
        			AppResources.getImageResourceId("launch_image_phone") :
	        	(ScreenUtils.isLandscape()) ?
	        		AppResources.getImageResourceId("launch_image_tablet_landscape") :
	        			AppResources.getImageResourceId("launch_image_tablet_portrait");
        // A zero id leaves the image and its visibility unchanged.
        if(resId != 0) {
        	launchImage.setImageResource(resId);
        	launchImage.setVisibility(View.VISIBLE);
        }
    }
    
    // Views
    
    public static void removeFromParent(View view) {
    	if(view != null) {
    		ViewGroup parent = (ViewGroup)view.getParent();
    		// A view with no parent is left alone.
    		if(parent != null) {
    			parent.removeView(view);
    		}
    	}
    }
}
