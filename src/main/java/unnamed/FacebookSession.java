package unnamed;

import android.content.Intent;

import java.util.Observable;

/**
 * Stand-in for the Facebook sign-in session (a sign-in service, not rebuilt here): login marks the
 * user as signed in and tells the observers; the sign-in state is kept in the preferences.
 */
public class FacebookSession extends Observable {

    private static final String KEY_LOGGED_IN = "facebookLoggedIn";

    private static FacebookSession instance;

    public static void init() {
        getInstance();
    }

    public static synchronized FacebookSession getInstance() {
        if (instance == null) {
            instance = new FacebookSession();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return Prefs.getBoolean(KEY_LOGGED_IN);
    }

    public void login(Object activity, Object fragment) {
        Prefs.putBoolean(true, KEY_LOGGED_IN);
        Prefs.apply();
        setChanged();
        notifyObservers();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
