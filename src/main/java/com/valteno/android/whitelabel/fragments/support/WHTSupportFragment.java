/*
 * Builds the support screen as a media fragment. Once the host activity exists, it sets the header
 * title and shows the app name, version and build code. It wires buttons that open the terms,
 * acknowledgements and, when enabled, Nielsen opt-out screens, and fills a contact list from the
 * "contact" config map. Tapping a contact row reads the row's label and detail text back out of
 * its views and either composes an email or opens a web link. The send-log button gathers logcat
 * output for the "AndroidRuntime" tag, keeps its last 250000 characters, puts diagnostic text in
 * front and offers the result through a share chooser.
 */
package com.valteno.android.whitelabel.fragments.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.LocationUtils;
import com.valteno.android.utils.LogUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;
import com.valteno.android.whitelabel.managers.JalvilixPlayerManager;
import com.valteno.android.whitelabel.managers.StationManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.ListAdapterWrapper;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import unnamed.PermissionManager;
import unnamed.Prefs;

public class WHTSupportFragment extends BaseMediaFragment implements AdapterView.OnItemClickListener {
	/**
	 * Address from the tapped Email row. onItemClick sets it before calling sendEmail, and
	 * sendEmail does nothing while it is still null.
	 */
	private String selectedEmail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
		View v = inflater.inflate(R.layout.fragment_support, container, false);
		StationManager.getInstance().setEnabled(false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle inState){
		super.onActivityCreated(inState);
		// Every setup step below calls getView(), which only returns the view after onCreateView
		// has finished, so the steps run here rather than in onCreateView.
		setupHeaderBar();
		showVersionInfo();
		setupClickListeners();
		setupSendLogButton();
		setupContactList();
	}

	private void setupHeaderBar(){
		FragmentActivity activity = getActivity();

		// The header bar comes from WHTMainActivity; under any other host activity the header
		// title is left as it is.
		if (activity != null && activity instanceof WHTMainActivity){
			WHTHeaderBar header = ((WHTMainActivity)activity).getHeaderBar();

			if (header != null){
				header.reset();
				header.setTitle(getTitle());
			}
		}
	}
	
	@Override
	public String getMediaKey() {
		return "Support";
	}
	
	private void showVersionInfo(){
		TextView versionInfo = (TextView)getView().findViewById(R.id.versionInfo);
		// With app label "News", version name "2.1" and version code 45, this gives "News 2.1
		// (45)".
		String versionText = String.format("%s %s (%d)", AppUtils.getAppLabel(), AppUtils.getVersionName(), AppUtils.getVersionCode());
		versionInfo.setText(versionText);
	}
	
	private void setupClickListeners(){
		View v = getView();
		
		View termsOfUseButton = v.findViewById(R.id.termsOfUse);
		termsOfUseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openActivity(WHTSupportTermsOfUseActivity.class);
			}
		});
		
		View acknowledgementsButton = v.findViewById(R.id.acknowledgements);
		acknowledgementsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openActivity(WHTSupportAcknowledgementsActivity.class);
			}
		});
		
		// The opt-out button becomes visible and gets a listener only when Nielsen is enabled;
		// otherwise it keeps the visibility set in the layout.
		if (JalvilixPlayerManager.isNielsenEnabled()){
			View optOutButton = v.findViewById(R.id.nielsenOptOut);
			optOutButton.setVisibility(View.VISIBLE);
			optOutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openActivity(WHTSupportNielsenActivity.class);
				}
			});
		}
	}
	
	private void openActivity(Class<?> activityClass){
		Intent intent = new Intent(getActivity(), activityClass);
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance of the target activity forward
		// instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	/** Allow users to collect and email debugging information on crashes. */
	private void setupSendLogButton(){
		Button btnSendLog = (Button)getView().findViewById(R.id.buttonSendLog);
		
		// The button can be missing from the layout, and then the send-log setup is skipped.
		if (btnSendLog != null){
			btnSendLog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// LogUtils does the collection and reports back through the listener, so
					// sendLog gets whatever text was gathered, which may be empty.
					LogUtils.collectLogcat(getActivity(), "AndroidRuntime", new LogUtils.LogcatListener() {
						@Override
						public void onLogcatReady(StringBuilder stringBuilder) {
							sendLog(stringBuilder);
						}
					});
				}
			});
		}
	}
	
	/** Launch intent to send device log to a user specified app. */
	private void sendLog(StringBuilder logData){
		Activity activity = getActivity();
		
		// An empty log shows a toast instead of opening the chooser.
		if (logData.length() > 0){
			final int maxSize = 250000;
			// For a 300000-character log, firstIndex is 50000, so the oldest 50000 characters are
			// deleted and the last 250000 remain. A log at or under the limit gives 0 and is left
			// whole.
			final int firstIndex = Math.max(logData.length() - maxSize, 0);
			
			if (firstIndex > 0){
				logData.delete(0, firstIndex);
			}
			
			String diagnosticInfo = buildDiagnosticInfo();
			
			// Each insert goes at index 0, so the final order is the diagnostic text, then two
			// line separators, then the log.
			logData.insert(0, StringUtils.lineSeparator);
			logData.insert(0, StringUtils.lineSeparator);
			logData.insert(0, diagnosticInfo);
			
			Intent emailIntent = createLogIntent(logData);
			// The chooser lets the user pick any app that handles a text ACTION_SEND, not only
			// email clients.
			activity.startActivity(Intent.createChooser(emailIntent, "Choose:"));
		} else {
			Toast.makeText(activity, "No crash information recently logged.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/** Create PLAIN TEXT intent for sending log data. */
	private Intent createLogIntent(StringBuilder logData){
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		final Map<String, Object> contactMap = AppConfig.getInstance().getMap("contact");
		// The recipient list is a single entry taken from the "Email" key of the "contact" config
		// map, or empty when there is no such map.
		String[] contactEmail = contactMap == null ? new String[0] : new String[] { (String)contactMap.get("Email") };
		// The subject holds the app label and version name followed by "Device Log", without the
		// version code.
		String emailSubject = String.format("%s %s Device Log", AppUtils.getAppLabel(), AppUtils.getVersionName());
		
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, contactEmail);
		emailIntent.putExtra(Intent.EXTRA_TEXT, logData.toString());
		
		return emailIntent;
	}
	
	@Override
	public String getTitle(){
		return "Support";
	}
	
	@Override
	public String getImage(){
		return "support";
	}
	
	/**
	 * Builds one list row map. supportDesc is left out when the value has no text, and
	 * SimpleAdapter then shows that row's detail as empty.
	 */
	private static Map<String, String> buildSupportItem(String supportKey, String supportValue){
		Map<String, String> supportEntry = new HashMap<String, String>();
		supportEntry.put("supportType", supportKey);
		
		if (StringUtils.hasText(supportValue)){
			supportEntry.put("supportDesc", supportValue);
		}
		
		return supportEntry;
	}
	
	private void setupContactList(){
		final AppConfig appConfig = AppConfig.getInstance();
		final Map<String, Object> contactMap = appConfig.getMap("contact");
		int rowCount = 0;
		
		// Without a contact map, no adapter is set and the list keeps the height given in its
		// layout.
		if (contactMap != null){
			final String emailValue = (String)contactMap.get("Email");
			final String helpValue = (String)contactMap.get("Help");
			final String twitterValue = (String)contactMap.get("Twitter");
			final String facebookValue = (String)contactMap.get("Facebook");
			final String youtubeValue = (String)contactMap.get("YouTube");
			final List<Map<String, String>> tempItems = new LinkedList<Map<String, String>>();
			
			// Rows follow a fixed order (Email, Help, Twitter, Facebook, YouTube), and only keys
			// present in the map get a row; rowCount always equals the number of items added.
			if (emailValue != null){
				tempItems.add(buildSupportItem("Email", emailValue));
				rowCount++;
			}
			
			if (helpValue != null){
				tempItems.add(buildSupportItem("Help", helpValue));
				rowCount++;
			}
			
			if (twitterValue != null){
				tempItems.add(buildSupportItem("Twitter", twitterValue));
				rowCount++;
			}
			
			if (facebookValue != null){
				tempItems.add(buildSupportItem("Facebook", facebookValue));
				rowCount++;
			}
			
			if (youtubeValue != null){
				tempItems.add(buildSupportItem("YouTube", youtubeValue));
				rowCount++;
			}
			
			String[] fromKeys = { "supportType", "supportDesc" };
			// The keys map by position to the views, so supportType fills alertLabel and
			// supportDesc fills alertDetail; onItemClick reads these same two views back.
			ListAdapter adapter = new SimpleAdapter(getActivity(), tempItems, R.layout.listitem_support_details, fromKeys,
			                                        new int[] { R.id.alertLabel, R.id.alertDetail });
			adapter = new ListAdapterWrapper(adapter, null);

			ListView listView = (ListView)getView().findViewById(android.R.id.list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			int dimenResId = R.dimen.support_row_height;
			int pixels = getResources().getDimensionPixelSize(dimenResId);
			// Sizes the list to fit every row without scrolling. A row height of 48 pixels with 3
			// rows gives 48 * 3 + 10 = 154 pixels.
			pixels = pixels * rowCount + 10;

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = pixels;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id){
		// The action is picked from the text shown in the row, so these labels must match the
		// supportType strings set in setupContactList.
		final TextView messageView = (TextView)view.findViewById(R.id.alertLabel);
		final TextView detailView = (TextView)view.findViewById(R.id.alertDetail);
		final String type = messageView.getText().toString();
		final String detail = detailView.getText().toString();
		Intent intent = null;
		
		// Email is handled by sendEmail and leaves intent null, so the shared launch below is
		// skipped for it.
		if (type.equals("Email")){
			selectedEmail = detail;
			sendEmail();
		} else if (type.equals("Help")){
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(detail));
		} else if (type.equals("Twitter")){
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://twitter.com/" + detail));
		} else if (type.equals("Facebook")){
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://www.facebook.com/" + detail));
		} else if (type.equals("YouTube")){
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://m.youtube.com/user/" + detail));
		}

		// A label that matches no branch leaves intent null, and the tap does nothing.
		if (intent != null){
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}
	
	/** Callback from permission manager. */
	private PermissionManager.PermissionCallback listener2 = new PermissionManager.PermissionCallback() {
		@Override
		public void onGranted(String permisson, int requestId) {
			sendEmail();
		}

		@Override
		public void onDenied(String permission, int requestId) {
		}

		@Override
		public void onRationale(String permission, int requestId) {
		}
	};

	/** Compose a support email that includes diagnostic information. */
	private void sendEmail(){
		if (selectedEmail != null){
			final String[] emailValue = { selectedEmail };
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			// Unlike the log subject, this one adds an "Android" prefix and the version code, for
			// example "Android News 2.1 Support (45)".
			final String subject = String.format("Android %s Support %s (%d)", AppUtils.getAppLabel(), AppUtils.getVersionName(), AppUtils.getVersionCode());
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_EMAIL, emailValue);
			intent.setType("plain/text");
			
			String diagnosticInfo = buildDiagnosticInfo();
			// The body holds only the diagnostic block and no log data.
			intent.putExtra(Intent.EXTRA_TEXT, diagnosticInfo);
			startActivity(intent);
		}
	}
	
	/** Include device and application diagnostic information in emails. */
	private String buildDiagnosticInfo(){
		final AppConfig appConfig = AppConfig.getInstance();
		PushAlertManager pushAlertManager = PushAlertManager.getInstance();
		StringBuilder builder = new StringBuilder();
		
		// The block opens with blank lines and a "---" rule, which leaves room above it for the
		// user's own message.
		builder.append("\n\n---\n");
		builder.append("Please include the following diagnostic information:").append('\n');
		builder.append(appConfig.getBuildString()).append(' ').append(appConfig.getOsString()).append('\n');
		builder.append(appConfig.getDeviceString()).append('\n');

		String mediaStationId = Prefs.getString("MEDIA_STATION_ID");
		
		builder.append("Media Provider: ");
		builder.append(mediaStationId).append('\n');
		builder.append("Registered Device: ");
		String pushRegID = pushAlertManager.getRegistrationId();
		// A null value from the push manager is printed as "invalid" instead of "null".
		builder.append(pushRegID == null ? "invalid" : pushRegID).append('\n');
		builder.append("Push Token: ");
		String pushToken = pushAlertManager.getStationId();
		builder.append(pushToken == null ? "invalid" : pushToken).append('\n');
		builder.append("GPS Provider Tracking: ").append(LocationUtils.isGpsEnabled(getActivity()) ? "Enabled" : "Disabled").append('\n');
		builder.append("Network Provider Tracking: ").append(LocationUtils.isNetworkEnabled(getActivity()) ? "Enabled" : "Disabled").append('\n');
		builder.append("Background Tracking: ").append(Prefs.getBoolean("backgroundTracking") ? "On" : "Off").append('\n');
		// The last line has no trailing newline, and 0 is passed as the default when the
		// preference is missing.
		builder.append("Tracking Accuracy: ").append(Prefs.getIntOrDefault("backgroundTrackingAccuracy", 0));
		
		return builder.toString();
	}
}
