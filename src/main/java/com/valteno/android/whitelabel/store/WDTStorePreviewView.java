/*
 * Layout-backed card that shows a store offer. After inflation it finds its title, description and
 * buy button. updateContent builds their texts from the features FeatureManager reports as enabled
 * and from the alert counts of FeatureManager and PushAlertManager. The setters do nothing until
 * onFinishInflate has found the views.
 */
package com.valteno.android.whitelabel.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.R;
import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.whitelabel.managers.FeatureManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WDTStorePreviewView extends LinearLayout {

	private TextView titleView;
	private TextView descriptionView;
	private Button buyButton;

	public WDTStorePreviewView(Context context) {
		super(context);
	}

	public WDTStorePreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Child views exist only after inflation, so the lookups happen here and not in the
		// constructors; an id that is not found leaves its field null.
		super.onFinishInflate();
		// Get view id's
		titleView = (TextView) findViewById(R.id.title);
		descriptionView = (TextView) findViewById(com.cbcnm.iapp.sld.android.wral.R.id.description);
		buyButton = (Button) findViewById(com.jalvilix.androidsdk.R.id.buyButton);
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setDescription(String description) {
		if (descriptionView != null) {
			descriptionView.setText(description);
		}
	}

	public void setBuyButtonText(String buyButtonText) {
		if (buyButton != null) {
			buyButton.setText(buyButtonText);
		}
	}

	public void setBuyButtonOnClickListener(View.OnClickListener listener) {
		if (buyButton != null) {
			buyButton.setOnClickListener(listener);
		}
	}

	public void updateContent() {
		// Update content and button text
		buyButton.setText("STORE");
		FeatureManager featureManager = FeatureManager.getInstance();
		boolean isLightning = featureManager.isFeatureEnabled(FeatureManager.Feature.LIGHTNING);
		boolean isAlert = featureManager.isFeatureEnabled(FeatureManager.Feature.ALL_ALERTS) ||
				featureManager.isFeatureEnabled(FeatureManager.Feature.ALERT_TYPES);
		boolean isBackgroundTracking = featureManager.isFeatureEnabled(FeatureManager.Feature.BACKGROUND_TRACKING);
		// Alert types reported by FeatureManager; a positive count switches both texts to the
		// "more" wording.
		Integer numberOfAlerts = featureManager.getAlertTypes().size();

		// Set title
		List<String> productTitles = new ArrayList<>();
		if (isLightning) {
			productTitles.add("Lightning");
		}
		if (isAlert) {
			if (numberOfAlerts > 0) {
				productTitles.add("More Severe Weather Notifications");
			}
			else {
				productTitles.add("Severe Weather Notifications");
			}
		}
		// E.g. with lightning and alerts enabled and some alert types already present, the title
		// is Lightning+More Severe Weather Notifications.
		setTitle(StringUtils.join(productTitles, "+"));

		// Set description
		List<String> productDescriptions = new ArrayList<>();
		if (isLightning) {
			productDescriptions.add("nearby lightning strikes (saved locations only)");
		}
		if (isAlert) {
			Integer numberOfAllAlertTypes = PushAlertManager.getInstance().getAlertList().size();

			String alertTypeDescription;
			if (numberOfAlerts > 0) {
				// Remaining types: with 12 alert types in PushAlertManager's list and 3 from
				// FeatureManager this gives "9 more".
				alertTypeDescription = String.format(Locale.US, "%d more", numberOfAllAlertTypes - numberOfAlerts);
			}
			else {
				alertTypeDescription = String.format(Locale.US, "%d", numberOfAllAlertTypes);
			}
			String trackingDescription = "(saved locations only)";
			// Background tracking extends the coverage text to include the current location.
			if (isBackgroundTracking) {
				trackingDescription = "(saved locations + current location)";
			}
			productDescriptions.add(String.format("%s severe weather alert types %s",
					alertTypeDescription, trackingDescription));
		}

		// Parts are joined with commas, e.g. "Get push notifications for nearby lightning strikes
		// (saved locations only), 9 more severe weather alert types (saved locations only)."
		setDescription(String.format("Get push notifications for %s.", StringUtils.join(productDescriptions, ", ")));
	}
}
