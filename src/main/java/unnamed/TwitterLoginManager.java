/*
 * Sets up Twitter login as a lazily created singleton Observable. First use reads the consumer key
 * and secret from AppConfig and starts Fabric with them. setLoginButton then hooks a button so
 * that a successful login notifies observers. The hosting activity must pass its activity result
 * to onActivityResult so that the button can finish the login.
 */
package unnamed;

import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import com.valteno.android.utils.AppResources;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Observable;

/**
 * Wrapper for Twitter authentication.
 */
public final class TwitterLoginManager extends Observable {

    private static TwitterLoginManager instance;

    private WeakReference<TwitterLoginButton> loginButton;

    private TwitterLoginManager() { }

    public synchronized static TwitterLoginManager getInstance() {
        if (instance == null) {
            instance = new TwitterLoginManager();
            instance.initTwitter();
        }
        return instance;
    }

    private void initTwitter() {

        // Get credentials
        String key = AppConfig.getInstance().getString("twitterConsumerKey");
        String secret = AppConfig.getInstance().getString("twitterConsumerSecret");

        // If either credential is missing, Fabric.with is skipped.
        if (key != null && secret != null) {
            TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);
            Fabric.with(AppResources.getContext(), new Twitter(authConfig));
        }
    }

    // Observers are notified here when the login succeeds (set loginButton callback)
    public void setLoginButton(TwitterLoginButton _loginButton) {
        if (_loginButton != null) {
            // Held weakly so that this long-lived singleton does not keep a destroyed screen's
            // button alive; a later call replaces both the reference and the callback target.
            loginButton = new WeakReference<>(_loginButton);
            _loginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {

                    // Notify observers
                    TwitterLoginManager.this.setChanged();
                    TwitterLoginManager.this.notifyObservers(null);
                }

                @Override
                public void failure(TwitterException exception) {
                    // Failures only print a stack trace, and observers are not notified.
                    exception.printStackTrace();
                }
            });
        }
    }

    public boolean isLoggedIn() {
        TwitterSession authToken = Twitter.getSessionManager().getActiveSession();
        return authToken != null && authToken.getAuthToken() != null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If no button was set or it has been garbage-collected, the result is dropped.
        if (loginButton != null) {
            TwitterLoginButton button = loginButton.get();
            if (button != null) {
                button.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
