/*
 * Main screen that builds its whole UI through an InterfaceAdapter and rebuilds it each time
 * StationManager notifies observers while the activity is resumed. createInterface is the single
 * build path: it tears down any earlier adapter and root view, inflates the layout, binds views,
 * creates the adapter and links the location fragment to the interface fragment. Menu, key, back
 * and configuration events go to that interface fragment whenever an adapter exists. It also
 * routes image-picker and store results, and shows a push alert carried in the intent after a
 * three-second loading popup. At the root, leaving the app takes a second back press within one
 * second.
 */
package com.valteno.android.whitelabel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.application.activity.WDTBaseActivity;
import com.valteno.android.common.push.PushAlertEvent;
import com.valteno.android.common.push.PushAlertHelper;
import com.valteno.android.common.push.WDTGooglePushService;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;
import com.valteno.android.store.StoreHelper;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.ScreenUtils;
import com.valteno.android.utils.ThreadUtils;
import com.valteno.android.whitelabel.application.AppKeys;
import com.valteno.android.whitelabel.application.WHTApplication;
import com.valteno.android.whitelabel.fragments.location.WHTLocationListFragment;
import com.valteno.android.whitelabel.fragments.settings.WHTSettingsFragment;
import com.valteno.android.whitelabel.fragments.support.WHTSupportFragment;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;
import com.valteno.android.whitelabel.managers.FeatureManager;
import com.valteno.android.whitelabel.managers.InterfaceAdapter;
import com.valteno.android.whitelabel.managers.SettingsManager;
import com.valteno.android.whitelabel.managers.StationManager;

import java.util.Observable;
import java.util.Observer;

import unnamed.AnalyticsLifecycle;
import unnamed.FacebookSession;
import unnamed.FragmentUtils;
import unnamed.InterfaceFragment;
import unnamed.PageProvider;
import unnamed.TwitterLoginManager;
import unnamed.WeatherReport;

public class WHTMainActivity extends WDTBaseActivity implements WHTHeaderBar.HeaderBarProvider {

	private InterfaceAdapter interfaceAdapter;
	private WHTHeaderBar headerBar;
	private WHTLocationListFragment locationFragment = null;
	private WHTSupportFragment supportFragment = null;
	private WHTSettingsFragment settingsFragment = null;

	private View infoPopupOuterView;
	private TextView infoPopupTextView;
	private View infoPopupProgressBar;
	private View layoutFull;
	private boolean popupShowing = false;

	private boolean backPressedOnce = false;
	/**
	 * Clears the double-back flag one second after the first press; onBackPressed posts it and
	 * removes it.
	 */
	private Runnable backPressResetter = new Runnable() {
		@Override
		public void run() {
			backPressedOnce = false;
		}
	};

	/**
	 * A new observer is made on each resume; the field keeps the current one so onPause removes
	 * that same instance.
	 */
	private Observer configObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish does not stop the rest of onCreate, so the interface is still built before the
		// activity closes.
		if (AppKeys.isTrialExpired())
			finish();

		Application application = AppUtils.getApplication();
		if (application != null)
			((WHTApplication)application).setCurrentActivity(this, WHTMainActivity.class);

		if (ScreenUtils.isPhone())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		createInterface();
	}

	private void setupLifecycle() {
		AnalyticsLifecycle.trackActivityStart(this);

		// onStart calls this. The null check keeps the interface built in onCreate from being
		// rebuilt on every start.
		if (interfaceAdapter == null)
			createInterface();
	}

	/**
	 * Must run after each setContentView, because a rebuild replaces every view these fields point
	 * to.
	 */
	private void findViews() {
		infoPopupOuterView =	findViewById(R.id.infoPopupOuterView);
		infoPopupTextView = 	(TextView)findViewById(R.id.infoPopupTextView);
		infoPopupProgressBar = 	findViewById(R.id.infoPopupProgressBar);
		layoutFull = findViewById(R.id.layoutFull);
		headerBar = (WHTHeaderBar) findViewById(com.jalvilix.androidsdk.R.id.toolbar);
	}

	private void attachLocationFragment() {
		// Needs interfaceAdapter to be set; createInterface calls this right after creating the
		// adapter.
		InterfaceFragment fragment = interfaceAdapter.getInterfaceFragment();
		locationFragment = (WHTLocationListFragment) getSupportFragmentManager().findFragmentById(R.id.locationFragment);
		if (locationFragment != null) {
			locationFragment.setListener(fragment);

			// the location fragment starts out hidden
			FragmentManager fragmentManager = getSupportFragmentManager();
			// commit is asynchronous, so the hide takes effect when the fragment manager runs its
			// pending transactions.
			fragmentManager.beginTransaction().hide(locationFragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both login managers see every result before the request-code switch, whatever the code.
		FacebookSession.getInstance().onActivityResult(requestCode, resultCode, data);
		TwitterLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 7000:
			// Request 7000 broadcasts the chosen image's Uri only on success with result data.
			if (resultCode == Activity.RESULT_OK && data != null) {
				IntentUtils.sendBroadcastWithParcelable("msgImageChosen", data.getData());
			}
			break;

		case 7001:
			// Unlike 7000, success here broadcasts even without data, so receivers of
			// msgPhotoAvailable must handle a null Uri.
			if (resultCode == Activity.RESULT_OK) {
				Uri imageUri = null;
				if (data != null)
					imageUri = data.getData();

				IntentUtils.sendBroadcastWithParcelable("msgPhotoAvailable", imageUri);
			}
			break;

		case 10002:
			// Every result goes to the store, a cancelled purchase too.
			StoreHelper store = FeatureManager.getInstance().getStore();
			if (store != null)
				store.handleActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets handlePushAlert, which runs in onPostResume, read the
		// new push payload instead of the launch intent.
		setIntent(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		setupLifecycle();
	}

	@Override
	public void onResume() {
		super.onResume();
		// removeInterface only tears down while StationManager is enabled, so this must be set
		// before a rebuild can happen.
		StationManager.getInstance().setEnabled(true);
		// The observer is live only between onResume and onPause, so changes announced while
		// paused trigger no rebuild.
		registerConfigObserver();

		AnalyticsLifecycle.trackActivityResume(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after resume so the views used by the loading popup are in place.
		handlePushAlert();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterConfigObserver();
		AnalyticsLifecycle.trackActivityPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsLifecycle.trackActivityStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AnalyticsLifecycle.trackActivityDestroy(this);
		AnalyticsLifecycle.releaseAds();
	}

	/**
	 * super.onSaveInstanceState is not called, so no view or fragment state is put in the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The interface is removed instead of saved;
		// it is created again with the activity.
		removeInterface();
	}

	private void createInterface() {
		WeatherReport.setDefaultParams(SettingsManager.getForecastOverride());
		// removed tells whether an earlier adapter existed; only then is the new interface
		// fragment asked to restore state, with null since there is no bundle.
		boolean removed = removeInterface();
		setContentView(InterfaceAdapter.getLayoutId());
		findViews();

		interfaceAdapter = InterfaceAdapter.create(this);
		attachLocationFragment();
		InterfaceFragment interfaceFragment = interfaceAdapter.getInterfaceFragment();

		// we need to restore state, interfaceFragment was re-created
		if (removed) {
			interfaceFragment.restoreState(null);
		}

		interfaceFragment.attachAdapter(interfaceAdapter);
	}

	private boolean removeInterface() {
		boolean removed = false;
		// While StationManager is disabled nothing is torn down and false is returned.
		if (StationManager.getInstance().isEnabled()) {
			removed = (interfaceAdapter != null);
			if (removed) {
				interfaceAdapter.removeFromActivity(this);
			}
			interfaceAdapter = null;

			View rootView = findViewById(R.id.rootLayout);
			if (rootView != null) {
				// Detaching rootLayout from its parent clears the previous layout before
				// setContentView inflates a new one.
				ViewGroup root = (ViewGroup) rootView.getParent();
				root.removeView(rootView);
			}
		}
		return removed;
	}

	private void registerConfigObserver() {
		// Every notification from StationManager rebuilds the whole interface; its data argument
		// is ignored.
		configObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				createInterface();
			}
		};
		StationManager.getInstance().addObserver(configObserver);
	}

	private void unregisterConfigObserver() {
		StationManager.getInstance().deleteObserver(configObserver);
	}

	@Override
	public WHTHeaderBar getHeaderBar() {
		return this.headerBar;
	}

	public void setHeaderBar(WHTHeaderBar supportActionBar) {
		setSupportActionBar(supportActionBar);
	}

	public PageProvider getPageProvider() {
		return this.interfaceAdapter;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (interfaceAdapter == null)
			return false;

		InterfaceFragment interfaceFragment = interfaceAdapter.getInterfaceFragment();
		return interfaceFragment.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;

		// Without an adapter, keys go straight to the default handling.
		if (interfaceAdapter == null)
			handled = super.onKeyDown(keyCode, event);
		else {
			InterfaceFragment interfaceFragment = interfaceAdapter.getInterfaceFragment();
			// let interfaceFragment process it first,
			handled =  (interfaceFragment != null) ? interfaceFragment.onKeyDown(keyCode, event) : false;

			// we should call super as a last resort,
			// (e.g. if popping off inner views)
			if (!handled) {
				handled = super.onKeyDown(keyCode, event);
			}
		}

		return handled;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (interfaceAdapter != null) {
			// restoreState gets the saved bundle, which is null on a fresh start.
			interfaceAdapter.getInterfaceFragment().restoreState(savedInstanceState);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (interfaceAdapter != null) {
			interfaceAdapter.getInterfaceFragment().onConfigurationChanged(newConfig);
		}
	}

	public void handlePushAlert() {

		final WDTPushAlert alert = PushAlertHelper.getAlertFromIntent(getIntent());
		if (alert == null)
			return;
		// The alert is handled once: a later resume must not show it again.
		setIntent(new Intent());

		final WDTLocation location = PushAlertHelper.findLocation(alert);
		// An alert with neither a known location nor media is dropped here without any popup.
		if (location != null || alert.isMediaAlert()) {
			if (location != null)
				showLoadingPopup("Loading alert for " + location.getName() + " ...");
			else
				showLoadingPopup("Loading media alert...");

			// The 3000 ms delay keeps the loading popup up before the alert is shown and the popup
			// hidden; the runnable uses the location and alert captured above.
			ThreadUtils.postToMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
					showPushAlert(location, alert);
					WDTGooglePushService.resetCount();
					hidePopup();
				}
			}, 3000);
		}
	}

	/**
	 * popupShowing makes dim and undim idempotent; without an adapter the flag still flips, but no
	 * layout changes.
	 */
	public void hideDim() {
		if (popupShowing) {
			popupShowing = false;
			if (interfaceAdapter != null) {
				InterfaceFragment layoutFragment = interfaceAdapter.getInterfaceFragment();
				layoutFragment.undimLayout(layoutFull);
			}
		}
	}

	public void showDim() {
		if (!popupShowing) {
			popupShowing = true;
			if (interfaceAdapter != null) {
				InterfaceFragment layoutFragment = interfaceAdapter.getInterfaceFragment();
				layoutFragment.dimLayout(layoutFull);
			}
		}
	}

	/**
	 * Reuses one support fragment. Putting the transaction on the back stack lets a back press
	 * remove it and show the hidden location fragment again.
	 */
	public void showSupport() {
		if (this.supportFragment == null)
			this.supportFragment = new WHTSupportFragment();

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.transition_from_right,
				R.anim.transition_to_left,
				R.anim.transition_from_left,
				R.anim.transition_to_right);

		FragmentUtils.showOrAddFragment(fragmentTransaction, this, supportFragment, "Support", R.id.fullScreenLayout);

		if (locationFragment != null)
			fragmentTransaction.hide(locationFragment);

		fragmentTransaction.addToBackStack(null);       // add transaction to the back stack
		fragmentTransaction.commit();
	}

	/**
	 * Same flow as showSupport, for the single settings fragment instance.
	 */
	public void showSettings() {
		if (this.settingsFragment == null)
			this.settingsFragment = new WHTSettingsFragment();

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.transition_from_right,
				R.anim.transition_to_left,
				R.anim.transition_from_left,
				R.anim.transition_to_right);

		FragmentUtils.showOrAddFragment(fragmentTransaction, this, settingsFragment, "Settings", R.id.fullScreenLayout);

		if (locationFragment != null)
			fragmentTransaction.hide(locationFragment);

		fragmentTransaction.addToBackStack(null);       // add transaction to the back stack
		fragmentTransaction.commit();
	}

	public void showPushAlert(final WDTLocation location, WDTPushAlert alert) {

		// pop off any open fragment
		FragmentUtils.popBackStackSafely(this, true);
		WDTGooglePushService.resetCount();

		// Called from handlePushAlert this branch always posts; other callers with no location and
		// no media only close the popup.
		if (location != null || alert.isMediaAlert()) {
			Log.d("WDTPush", "WDTEventPushAlertReceived.postStickyEvent()");
			PushAlertEvent.post(alert, location);
		} else
			hidePopup();
	}

	@Override
	public void onBackPressed() {

		if (interfaceAdapter == null) {
			super.onBackPressed();
			return;
		}

		InterfaceFragment interfaceFragment = interfaceAdapter.getInterfaceFragment();
		// The interface fragment gets the first chance to consume back.
		boolean consumed = interfaceFragment.consumeBackPress();

		if (!consumed) {
			// back press was not consumed
			int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
			// The double-press rule applies only with an empty back stack. For example, a press at
			// 0 ms shows the toast and a second press before 1000 ms exits; after that the flag
			// has reset and the toast shows again.
			if (backStackCount == 0) {
				if (!backPressedOnce) {
					backPressedOnce = true;
					Toast.makeText(this, "Double tap on the back button to quit.", Toast.LENGTH_SHORT).show();
					ThreadUtils.postToMainThreadDelayed(backPressResetter, 1000L);
				} else {
					// The pending reset is removed before the activity goes back.
					ThreadUtils.removeFromMainThread(backPressResetter);
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	public void showLoadingPopup(String msg) {
		infoPopupTextView.setText(msg);
		infoPopupOuterView.setVisibility(View.VISIBLE);
		infoPopupProgressBar.setVisibility(View.VISIBLE);
		// Returning true consumes every touch on the popup, so a loading popup cannot be dismissed
		// by tapping.
		infoPopupOuterView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	public void showPopupMessage(String msg) {
		infoPopupTextView.setText(msg + " (Touch to close popup)");
		infoPopupOuterView.setVisibility(View.VISIBLE);
		infoPopupProgressBar.setVisibility(View.GONE);
		// Any touch on a message popup closes it.
		infoPopupOuterView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePopup();
				return true;
			}
		});
	}


	/**
	 * Removing the listener leaves the hidden popup with no touch handling until it is shown
	 * again.
	 */
	public void hidePopup() {
		infoPopupTextView.setText("");
        infoPopupOuterView.setVisibility(View.GONE);
		infoPopupOuterView.setOnTouchListener(null);
	}
}
