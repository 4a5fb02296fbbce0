/*
 * Keeps the app's login state in a lazily created singleton. init restores the saved user, date
 * and credential from Prefs and builds a Retrofit login service whose base URL comes from the
 * configured loginUrl. login posts a username/password JSON body asynchronously. A response with a
 * body persists user, credential and date and marks the user logged in, a 401 or 403 clears the
 * saved user, and every response then ends in broadcastState. scheduleCredentialCheck starts a
 * repeating task that logs in again with the stored credential once the last login is more than
 * six hours old, and logs out when username or credential is missing.
 */
package com.valteno.android.whitelabel.managers;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.networking.CookieJarProvider;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.LogUtils;
import com.valteno.android.utils.UiUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Observable;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.JsonObject;
import unnamed.Prefs;
import unnamed.RepeatingTask;
import unnamed.AppConfig;

/**
* Handle login by calling the login service api.
*/
public final class LoginManager extends Observable {

	/**
	 * Action of the local broadcast sent by broadcastState; it is prefixed with the app package
	 * name so receivers can filter for it.
	 */
	public final static String LOGIN_ACTION = AppUtils.getAppPackageName() + ".login";

	private static LoginManager sInstance;
	private WHTLoginService loginService;

	/**
	 * Set at init from whether the saved user JSON has a username, then changed only through
	 * setLoggedIn.
	 */
	private boolean loggedIn;
	/**
	 * Password of the last successful login, kept so the credential check can log in again without
	 * asking the user.
	 */
	private String credential;
	private String loginUrl;
	// hold onto the logon response since it has the user info
	private JsonObject loginUser;
	private WDTDate loginDate;

	// trigger the revalidate after x hours
	private RepeatingTask credentialTimer;
	private Runnable credentialCheck;

	public final boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; init runs once, right after
	 * construction.
	 */
	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
			sInstance.init();
		}
		return sInstance;
	}

	private void init() {
		loginUrl = AppConfig.getInstance().getString("loginUrl");
		loginUser = Prefs.getJson("WHT_LOGIN_USER");
		if (loginUser != null) {
			loggedIn = JsonUtils.getString(loginUser, "username") != null;
		}
		else {
			loggedIn = false;
		}
		loginDate = Prefs.getDate("WHT_LOGIN_DATE");
		credential = Prefs.getDecodedString("WHT_LOGIN_CREDENTIAL");
		// Fallback used when loginUrl is missing or not a valid URL, since new URL then throws and
		// the empty catch keeps this value.
		String baseUrl = "https://login-service.example";
		try {
			URL config = new URL(loginUrl);
			baseUrl = config.getProtocol() + "://" + config.getAuthority();
		}
		catch (Exception e) {
		}

		// Shares the app's cookie jar so cookies set by the login response are sent on later
		// requests through the same jar.
		CookieJar cookieJar = CookieJarProvider.getCookieJar();
		OkHttpClient client = new OkHttpClient.Builder()
				.cookieJar(cookieJar)
				.build();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		loginService = retrofit.create(WHTLoginService.class);
	}

	private void setLoggedIn(boolean loggedIn) {
		// FeatureManager is touched only when the state actually changes, so it exists before the
		// new state is stored.
		if (this.loggedIn != loggedIn) {
			// make sure the feature manager exists
			FeatureManager.getInstance();
			this.loggedIn = loggedIn;
		}
	}

	public interface LoginCallback {
		void onResult(JsonObject result, IOException error);
	}

	public void login(String username, String password, final LoginCallback callback) {
		// Null arguments fail at once through the callback with an IOException, and no request is
		// sent.
		if (username == null || password == null) {
			if (callback != null) {
				callback.onResult(null, new IOException("Login: Missing username/password arguments."));
			}
			return;
		}
		JsonObject json = new JsonObject();
		json.addProperty("username", username);
		json.addProperty("password", password);

		// Call the login service
		Call<JsonObject> call = loginService.login(json);
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				IOException error = null;
				JsonObject body = response.body();
				// Retrofit gives a body only for successful responses, so this branch runs on
				// success and saves user, credential and date before setLoggedIn.
				if (body != null) {
					loginDate = new WDTDate();
					loginUser = body;
					credential = password;
					Prefs.putJson(loginUser, "WHT_LOGIN_USER");
					Prefs.putEncodedValue(credential, "WHT_LOGIN_CREDENTIAL");
					Prefs.putDate(loginDate, "WHT_LOGIN_DATE");
					Prefs.apply();
					setLoggedIn(true);
				}
				int statusCode = response.code();
				// Rejected credentials log the user out and drop the saved user but keep the
				// stored credential and date; other error codes reach the callback with a null
				// body and a null error and leave the state unchanged.
				if (statusCode == 401 || statusCode == 403) {
					setLoggedIn(false);
					Prefs.remove("WHT_LOGIN_USER");
					Prefs.apply();
					error = new IOException(response.toString());
				}
				if (callback != null) {
					callback.onResult(body, error);
				}
				// Broadcasts on every HTTP response whatever its status; onFailure only reports
				// the error and does not broadcast.
				broadcastState();
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				if (callback != null) {
					callback.onResult(null, new IOException(t.getLocalizedMessage()));
				}
				String message = String.format("Login failed: %s", t.getLocalizedMessage());
				UiUtils.showToast(message);
			}
		});
	}

	private void broadcastState() {
		// Intent with action to be used to broadcast login info
		final Intent intent = new Intent(LOGIN_ACTION);
		String message = loggedIn ? "Authenticated" : "Logged out";
		UiUtils.showToast(message);

		LocalBroadcastManager.getInstance(AppResources.getContext()).sendBroadcast(intent);
	}

	/**
	 * Retest the credentials if they are more than N hours old.
	 */
	public void scheduleCredentialCheck() {
		// Only the first call builds the task; later calls leave the existing timer as it is.
		if (credentialTimer == null) {
			credentialCheck = new Runnable() {
				@Override
				public void run() {
					WDTDate loginWaitTime = new WDTDate();
					long intervalMillis = loginWaitTime.differenceMillis(loginDate);
					if (loggedIn) {
						String username = JsonUtils.getString(loginUser, "username");
						if (credential != null) {
							LogUtils.debug("Interval: " + Long.toString(intervalMillis));
							// Six hours is 21,600,000 ms: a login seven hours old (25,200,000)
							// triggers a new login, while one five hours old is left until a later
							// run.
							if (intervalMillis > 6 * DateTimeUtils.MILLIS_PER_HOUR) {
								UiUtils.showToast("Checking credentials...");
								login(username, credential, new LoginCallback() {
									@Override
									public void onResult(JsonObject result, IOException error) {
										LogUtils.debug("Login: " + (error == null ? "null" : error.toString()));
										if (error != null) {
											UiUtils.showToast(error.toString());
										}
										LogUtils.debug("Login: authenticated " + Boolean.toString(loggedIn));
										// A rejected re-login (401/403) has already set loggedIn
										// false, so the station selection is cleared too.
										if (!loggedIn) {
											StationManager station = StationManager.getInstance();
											station.setStationId(null);
										}
									}
								});
							}
						}
						// the username or password was not saved
						if (credential == null || username == null) {
							// Reached whenever either value is missing, including after the login
							// call above, which fails at once for a null username; the user is
							// logged out, the station cleared and the saved user removed before
							// broadcasting.
							setLoggedIn(false);
							StationManager station = StationManager.getInstance();
							station.setStationId(null);
							Prefs.remove("WHT_LOGIN_USER");
							Prefs.apply();
							broadcastState();
							String message = "WeatherOps: Missing credentials- ";
							if (username == null) {
								message += "username";
							}
							if (credential == null) {
								message += " password";
							}
							UiUtils.showToast(message);
						}
					}
				}
			};
			final boolean reset = true;
			// Built with the check and one hour as its time argument and reset set true; the
			// six-hour age limit is applied inside the check itself.
			credentialTimer = new RepeatingTask(credentialCheck, DateTimeUtils.MILLIS_PER_HOUR, 0L, reset);
		}
	}
}
