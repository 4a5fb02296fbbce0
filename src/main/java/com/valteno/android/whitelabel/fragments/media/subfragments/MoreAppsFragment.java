/*
 * Lists other apps, either as a ListView of rows or as a block of one or two tiles, and opens or
 * installs an app when it is tapped. setModel supplies the AppsLoader whose app entries feed every
 * path, and onResume refreshes it. In the detail view, loadDescriptions fetches a text description
 * for each app over HTTP and stores it in the descriptions map. It also writes the text into any
 * view tagged with that app's id, and rows bound later read the map, so the text appears whether
 * it arrives before or after the row.
 */
package com.valteno.android.whitelabel.fragments.media.subfragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.squareup.picasso.Picasso;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.networking.ApiCallback;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.ScreenUtils;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import com.valteno.android.whitelabel.managers.StationManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.AppsLoader;

public class MoreAppsFragment extends BaseMediaFragment {
	private ListView listView;
	private LinearLayout blockContainer;
	private AppsAdapter appsAdapter;
	private AppsLoader appsModel;
	private HashMap<String, String> descriptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// The map is recreated with each new view, so descriptions from an earlier view are
		// dropped and filled again by the next fetches.
		descriptions = new HashMap<String, String>();

		switch (getDisplayMode()) {
			case ADAPTER:
				view = inflater.inflate(R.layout.fragment_more_apps_details_list, container, false);
				listView = (ListView) view.findViewById(android.R.id.list);

				setupSwipeRefresh(R.id.swipeRefreshLayout, view, appsModel);
				listView.setOnItemClickListener(mItemClickListener);

				// The compact list drops its dividers; AppsAdapter.getCount limits it to one row.
				if (!isDetailView()) {
					listView.setDividerHeight(0);
				}
				break;
			case CUSTOM_BLOCK:
				view = inflater.inflate(R.layout.fragment_more_apps_block, container, false);
				blockContainer = (LinearLayout) view.findViewById(R.id.mediaMoreAppsBlockContentLayout);
				break;
		}

		// Modes other than ADAPTER and CUSTOM_BLOCK leave view null and end here.
		if (view == null) {
			throw new RuntimeException("Layout not defined for WHTAppsFragment");
		}

		initView(view);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		StationManager.getInstance().setEnabled(false);
	}


	@Override
	public void onResume() {
		super.onResume();
		// appsModel is used without a check, so setModel must run before the first resume.
		appsModel.refresh(true);
	}

	@Override
	protected void showFullScreen() {

	}


	private void refreshAdapter() {
		// The first call builds the adapter once apps exist; later calls only notify it, so the
		// wrapped list is redrawn in place.
		if (appsAdapter == null) {
			ArrayList<AppsLoader.AppEntry> data = appsModel.getApps();
			if (data != null) {
				appsAdapter = new AppsAdapter(this, R.layout.listitem_more_apps, data);
				listView.setAdapter(appsAdapter);
			}
		} else {
			appsAdapter.notifyDataSetChanged();
		}
	}


	@Override
	protected void displayBlock(List<?> data) {
		if (getActivity() != null) {
			if (data != null) {
				if (data.size() > 0) {
					loadDescriptions();
					// A phone gets one column and other devices two, never more than there are
					// apps; each tile gets weight 1/columns, so two tiles get 0.5 each and share
					// the row's spare width evenly.
					int columns = ScreenUtils.isPhone() ? 1 : 2;
					if (data.size() < columns) {
						columns = data.size();
					}

					float weight = 1 / (float) columns;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = weight;

					blockContainer.removeAllViews();
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					for (int i = 0; i < columns; i++) {
						View blockView = inflater.inflate(R.layout.listitem_more_apps_block, blockContainer, false);
						blockView.setLayoutParams(params);

						ImageView iconView = (ImageView) blockView.findViewById(R.id.appIcon);
						TextView titleView = (TextView) blockView.findViewById(R.id.appName);
						AppsLoader.AppEntry appEntry = (AppsLoader.AppEntry) data.get(i);

						titleView.setText(appEntry.name);
						// The block click listener reads the index tag; the icon tag follows the
						// same appicon_ form that list rows use.
						blockView.setTag(i);
						blockView.setOnClickListener(blockClickListener);
						iconView.setTag("appicon_" + appEntry.androidId);
						Picasso.with(getActivity()).load(iconUrl(appEntry.androidId)).into(iconView);

						blockContainer.addView(blockView);
					}
				}
			}
		}
	}


	@Override
	protected void displayList(List<?> data) {
		if (getActivity() != null) {
			// A single app gets no dividers in either list mode; descriptions are requested before
			// the adapter is built or notified.
			if (data.size() == 1) {
				if (listView != null) {
					listView.setDividerHeight(0);
				}
			}
			loadDescriptions();
			refreshAdapter();
		}
	}


	/** The app's icon, which a block tile and a list row both load. */
	private static String iconUrl(String androidId) {
		return String.format("https://apps.example/clients/sample/more_great_apps/%s/icon.png", androidId);
	}

	private void loadDescriptions() {
		ArrayList<AppsLoader.AppEntry> apps = appsModel.getApps();
		// Only the detail view fetches descriptions, and every call sends one request per app, so
		// each display fetches them again.
		for (final AppsLoader.AppEntry app : apps) {
			if (isDetailView()) {
				String url = String.format("https://apps.example/clients/sample/more_great_apps/%s/desc.txt", app.androidId);
				final Request request = new Request.Builder().url(url).build();
				ApiCallback callback = new ApiCallback(true) {
					@Override
					public void onSuccess(Call call, Response response, byte[] data) {
						// The body is decoded with the platform default charset and cached by
						// package id, so a row bound later picks it up in getView.
						final String appDesc = new String(data);
						String key = app.androidId;
						descriptions.put(key, appDesc);
						// the description view lives in whichever container this fragment shows
						View parent = listView == null ? blockContainer : listView;
						// The tag set in getView finds the row when it is currently shown; when no
						// view matches, the cached text is kept for later binding.
						TextView textView = (TextView) parent.findViewWithTag("apptext_" + key);
						if (textView != null) {
							textView.setVisibility(View.VISIBLE);
							textView.setText(appDesc);
						}
					}

					@Override
					public void onFailure(Call call, Response response, IOException error) {
						// A failed request is dropped; the app's description stays unset, and its
						// row shows empty text.
						return;
					}
				};

				LocationManager2.getInstance().getHttpClient().newCall(request).enqueue(callback);
			}
		}
	}


	@Override
	protected void onItemClicked(int position) {
		// An installed app is launched through its launch intent, and any other app opens its
		// store page; a missing context or an app with no launchable activity leaves intent null,
		// and the tap does nothing.
		AppsLoader.AppEntry app = appsModel.getApps().get(position);
		Intent intent = null;
		if (app.installed) {
			Context context = AppResources.getContext();
			if (null != context) {
				PackageManager manager = context.getPackageManager();
				intent = manager.getLaunchIntentForPackage(app.androidId);
			}
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+app.androidId));
		}
		if (intent != null) {
			startActivity(intent);
		}
	}


	@Override
	public void setModel(Object newModel, String newTitle, String newFeedKey) {
		appsModel = (AppsLoader) newModel;
		super.bindFeed(newTitle, newFeedKey, appsModel);
	}


	@Override
	public View.OnClickListener getClickListener() {
		return null;
	}


	private static class AppsAdapter extends ArrayAdapter<AppsLoader.AppEntry> {
		private LayoutInflater inflater;
		private int layoutResId = 0;
		private WeakReference<MoreAppsFragment> activityRef;

		public AppsAdapter(MoreAppsFragment activity, int textViewResourceId, List<AppsLoader.AppEntry> objects) {
			super(activity.getActivity(), textViewResourceId, objects);
			activityRef = new WeakReference<MoreAppsFragment>(activity);
			inflater = (LayoutInflater) activity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutResId = textViewResourceId;
		}


		@Override
		public int getCount() {
			// With four apps the detail list shows four rows and the compact list one; a cleared
			// reference shows none.
			MoreAppsFragment fragment = activityRef.get();
			if (fragment == null) {
				return 0;
			} else {
				int count = super.getCount();
				// the compact view shows a single app at most
				if (!fragment.isDetailView()) {
					count = count > 1 ? 1 : count;
				}
				return count;
			}
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppViewHolder holder;
			if (convertView == null) {
				holder = new AppViewHolder();
				convertView = inflater.inflate(layoutResId, parent, false);
				holder.iconView = (ImageView) convertView.findViewById(R.id.appIcon);
				holder.imageView = (ImageView) convertView.findViewById(R.id.appImage);
				holder.titleView = (TextView) convertView.findViewById(R.id.appName);
				holder.buttonView = (TextView) convertView.findViewById(R.id.appButton);
				holder.descView = (TextView) convertView.findViewById(R.id.appDescText);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}

			AppsLoader.AppEntry app = getItem(position);
			holder.titleView.setText(app.name);
			// The label follows the same installed flag that onItemClicked uses to choose between
			// launching the app and opening the store.
			String installStatus = app.installed ? "Open" : "Get App";
			holder.buttonView.setText(installStatus);

			MoreAppsFragment activity = activityRef.get();
			if (activity != null) {

				holder.iconView.setTag("appicon_" + app.androidId);
				holder.iconView.setVisibility(View.VISIBLE);

				// The description is null until its fetch succeeds, and setText shows null as
				// empty text; the apptext_ tag lets the fetch callback fill this row later.
				String appDesc = activity.descriptions.get(app.androidId);
				holder.descView.setTag("apptext_" + app.androidId);
				holder.descView.setText(appDesc);
				holder.descView.setVisibility(View.VISIBLE);

				// The extra image view is always hidden in these rows; only the icon is loaded.
				holder.imageView.setVisibility(View.GONE);

				Picasso.with(activity.getActivity()).load(iconUrl(app.androidId)).into(holder.iconView);
			}

			return convertView;
		}

		private static class AppViewHolder {
			ImageView iconView;
			ImageView imageView;
			TextView descView;
			TextView titleView;
			TextView buttonView;
		}
	}
}
