/*
 * A ListView that builds the app's sidebar from a PageProvider and tells a weakly held
 * WHTSidebarInterface which fragment to show when a row is picked. loadSections builds a
 * SidebarAdapter one section at a time. Location pages get one row per known location, and list
 * pages get one row per fragment, with settings and support rows added to the last section. The
 * adapter calls bindItemView for each row. The shared click listener records the selection in
 * selectedView and selectedPosition, then passes the item's fragment and location to the
 * interface, and that fragment becomes content. setInterface must run before loadSections, because
 * interfaceRef is dereferenced without a null check.
 */
package com.valteno.android.whitelabel.interfaces.sidebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.ImageUtils;
import com.valteno.android.utils.ReflectUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.whitelabel.fragments.location.WHTLocationFragment;
import com.valteno.android.whitelabel.fragments.media.JournalistFeedFactory;
import com.valteno.android.whitelabel.fragments.media.WHTMediaFragment;
import com.valteno.android.whitelabel.fragments.settings.WHTSettingsActivity;
import com.valteno.android.whitelabel.fragments.settings.WHTSettingsFragment;
import com.valteno.android.whitelabel.fragments.support.WHTSupportFragment;
import com.valteno.android.whitelabel.gui.WHTLocationAlertBadgeButton;
import com.valteno.android.whitelabel.managers.FeatureManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import unnamed.IconResolver;
import unnamed.ListContainer;
import unnamed.PageProvider;
import unnamed.SidebarAdapter;
import unnamed.WeatherReport;

@SuppressLint("ViewConstructor")
public class WHTSidebarListView extends ListView implements ListContainer {
	/**
	 * These two arrays pair the one key written by createTitleMap with the label view, so each
	 * section's SimpleAdapter puts the row title into R.id.label.
	 */
	private static final String[] titleKeys = new String[] { "sidebarItemTitle" };
	private static final int[] titleViewIds = new int[] { R.id.label };
	
	/**
	 * The interface is held weakly so the list does not keep its owner alive; once the owner is
	 * collected, notifyContentChanged and notifyAttached do nothing.
	 */
	private WeakReference<WHTSidebarInterface> interfaceRef;
	/**
	 * Holds the fragment last passed to showContent. It changes only while the interface is still
	 * reachable.
	 */
	private BaseMediaFragment content;
	/**
	 * Set by addItem whenever it sees a WHTLocationFragment; if more than one is added, the last
	 * one wins.
	 */
	private WHTLocationFragment locationFragment;
	
	private View selectedView = null;
	/**
	 * A value of -1 means no row is selected; bindItemView compares row positions against this to
	 * pick the row background.
	 */
	private int selectedPosition = -1;

	public WHTSidebarListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WHTSidebarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only the owner's activity is used here; the owner itself is not stored, so setInterface is
	 * still required.
	 */
	public WHTSidebarListView(WHTSidebarInterface owner) {
		super(owner.getActivity());
	}
	
	private static Map<String,String> createTitleMap(String text) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sidebarItemTitle", text);
		return map;
	}
	
	public void setInterface(WHTSidebarInterface intf) {
		setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		setId(android.R.id.list);
		// Clearing content makes the next loadSections show the first page again.
		content = null;
		interfaceRef = new WeakReference<WHTSidebarInterface>(intf);
		selectedView = null;
	}
	
	public BaseMediaFragment getContent() {
		return content;
	}
	
	public WHTLocationFragment getLocationFragment() {
		return locationFragment;
	}
	
	/**
	 * Returns the item's fragment only when it is a WHTMediaFragment whose "mediaConfig" argument
	 * has a non-empty "feeds" list and the first feed's "accountType" equals accountType. Only the
	 * first feed is checked. For example, feeds [{accountType: "mediaAlerts"}] matches
	 * "mediaAlerts", but a match in the second feed does not count. Any missing level returns
	 * null.
	 */
	private BaseMediaFragment getMatchingFragment(SidebarItem item, String accountType) {
		if(item != null && WHTMediaFragment.class.isInstance(item.getFragment())) {
			Bundle b = item.getFragment().getArguments();
			if(b != null) {
				Serializable fragmentConfig = b.getSerializable("mediaConfig");
				if(fragmentConfig != null) {
					Map mediaConfig = (Map)fragmentConfig;
					if(mediaConfig != null) {
						ArrayList feeds = (ArrayList)mediaConfig.get("feeds");
						if(feeds != null && feeds.size() > 0) {
							Map feed = (Map)feeds.get(0);
							if(feed != null) {
								String ftype = (String)feed.get("accountType");
								if(ftype != null && ftype.equals(accountType)) {
									return item.getFragment();
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Scans rows in adapter order and returns the first matching fragment, or null. An adapter
	 * must already be set by loadSections.
	 */
	public BaseMediaFragment findContentByAccountType(String accountType) {
		BaseMediaFragment f = null;
		SidebarAdapter adapter = (SidebarAdapter)getAdapter();
		for(int i=0;i<adapter.getCount();i++) {
			SidebarItem item = (SidebarItem)adapter.getItemAt(i);
			if((f = getMatchingFragment(item, accountType)) != null) {
				break;
			}
		}
		return f;
	}
	
	private void notifyContentChanged(BaseMediaFragment f, WDTLocation location) {
		WHTSidebarInterface intf = interfaceRef.get();
		if(intf != null) {
			// content is swapped before showContent runs, so the interface gets both the new and
			// the previous fragment.
			BaseMediaFragment prevContent = content;
			content = f;
			intf.showContent(f, prevContent, location);
		}
	}
	
	private void selectFirstContent(PageProvider provider) {
		// Page (0, 0) is the first fragment of the first section; it is shown with no location.
		BaseMediaFragment f = provider.getPage(0, 0);
		if(f != null) {
			notifyContentChanged(f, null);
		}
	}
	
	private void selectItem(int index) {
		// index comes from the row tag. The location is looked up again through the item, so it
		// reflects LocationManager2's current data.
		SidebarItem item = (SidebarItem)((SidebarAdapter)getAdapter()).getItemAt(index);
		if(item != null) {
			notifyContentChanged(item.getFragment(), item.getLocation());
		}
	}
	
	private void bindAlertBadge(WHTLocationAlertBadgeButton badge, SidebarItem item) {
		// A row with a location binds the badge to that location. Other rows keep a visible badge
		// only for a mediaAlerts feed that has a feed factory.
		WDTLocation location = item.getLocation();
		if(location != null) {
			badge.setLocation(location);
		}
		else {
			// items without a location only show a badge for a media alerts feed
			WHTMediaFragment f = (WHTMediaFragment)getMatchingFragment(item, "mediaAlerts");
			if(f != null) {
				JournalistFeedFactory factory = f.getFeedFactory();
				if(factory != null) {
					// The factory's source is set to "mediaAlerts" before the badge receives it.
					factory.setSource("mediaAlerts");
					badge.setFeedFactory(factory);
				}
				else {
					badge.setVisibility(View.GONE);
				}
			}
			else {
				badge.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void bindItemView(View view, int position) {
		// The position is stored as the view tag so rowClickListener can tell which row was
		// clicked.
		view.setTag(position);
		SidebarItem item = (SidebarItem)((SidebarAdapter)getAdapter()).getItemAt(position);
		if(item != null) {
			TextView label = (TextView)view.findViewById(R.id.label);
			ImageView icon = (ImageView)view.findViewById(com.facebook.R.id.icon);
			WHTLocationAlertBadgeButton badge = (WHTLocationAlertBadgeButton)view.findViewById(R.id.alertBadge);
			label.setText(item.title);
			ImageView currentLocationIcon = (ImageView)view.findViewById(R.id.currentLocationIcon);
			ImageView assetIcon = (ImageView)view.findViewById(R.id.assetIcon);
			WDTLocation location = item.getLocation();
			// The current-location icon shows only for the tracked location, and the asset icon
			// shows only when the location has a non-blank subtitle.
			currentLocationIcon.setVisibility(location != null && location.isCurrentLocation() ? View.VISIBLE : View.GONE);
			assetIcon.setVisibility(location != null && StringUtils.hasText(location.getSubtitle()) ? View.VISIBLE : View.GONE);
			// The drawable is tinted white; when none is found, the icon is set to null and so
			// left empty.
			Drawable d = AppResources.getDrawable(item.iconResId);
			if(d != null) {
				ImageUtils.tintDrawable(d, Color.WHITE, 0);
			}
			icon.setImageDrawable(d);
			// The background follows the stored selectedPosition rather than the view, so recycled
			// row views repaint correctly while scrolling.
			int backgroundResId = (selectedPosition != -1 && position == selectedPosition) ? R.color.sidebarRowBackgroundSelectedColor : R.color.sidebarRowBackgroundColor;
			view.setBackgroundResource(backgroundResId);
			// The badge gets the same background as its row.
			badge.setBackgroundResource(backgroundResId);
			bindAlertBadge(badge, item);
			view.setOnClickListener(rowClickListener);
		}
	}
	
	/**
	 * Each call builds a new adapter that replaces the old one. The first page is shown only when
	 * nothing is shown yet, so a reload keeps the current content.
	 */
	public void loadSections(PageProvider provider) {
		int sectionCount = provider.getPageCount();
		SidebarAdapter treeAdapter = new SidebarAdapter(getContext(), this);
		
		for(int i=0;i<sectionCount;i++) {
			if(provider.isLocationPage(i)) {
				addSection(provider, treeAdapter, i);
			}
			else {
				addListSection(provider, treeAdapter, i);
			}
		}
		
		setAdapter(treeAdapter);
		
		if(content == null) {
			selectFirstContent(provider);
		}
		
		setItemsCanFocus(true);
		setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	/**
	 * Every row in a location section shares the fragment at (section, 0) and differs only by
	 * location. Rows are added in this order: the current location (only while tracking and
	 * known), then the saved locations, then the optional location-list row. An empty section is
	 * not added.
	 */
	private void addSection(PageProvider provider, SidebarAdapter treeAdapter, int section) {
		SimpleAdapter sectionAdapter;
		ArrayList<SidebarItem> sectionItems = new ArrayList<WHTSidebarListView.SidebarItem>();
		List<Map<String, String>> titleMap = new LinkedList<Map<String,String>>();
		BaseMediaFragment nycFragment = provider.getPage(section, 0);
		
		if(LocationManager2.getInstance().isTracking()) {
			WDTLocation currentLocation = LocationManager2.getInstance().getCurrentLocation();
			if(currentLocation != null) {
				addItem(nycFragment, currentLocation, sectionItems, titleMap);
			}
		}
		
		List<WDTLocation> locations = LocationManager2.getInstance().getLocations();
		if(locations != null) {
			for(WDTLocation location : locations) {
				addItem(nycFragment, location, sectionItems, titleMap);
			}
		}
		addLocationListItems(sectionItems, titleMap);
		
		if(sectionItems.size() > 0) {
			// addItem fills titleMap and sectionItems together, so index i in each describes the
			// same row.
			sectionAdapter = new SimpleAdapter(getContext(), titleMap, R.layout.listitem_sidebar, WHTSidebarListView.titleKeys, WHTSidebarListView.titleViewIds);
			treeAdapter.addSection(provider.getPageTitle(section), sectionAdapter, sectionItems);
		}
	}
	
	/**
	 * The fragment class name comes from a string resource; nothing is added when that resource is
	 * blank. The instance is created by reflection and attached to the interface before its row is
	 * added.
	 */
	private void addLocationListItems(ArrayList<SidebarItem> itemList, List<Map<String, String>> titleMap) {
		String locationListName = AppResources.getStringByName("WHTLocationListFragment");
		if(StringUtils.hasText(locationListName)) {
			BaseMediaFragment f = (BaseMediaFragment)ReflectUtils.newInstance(locationListName);
			notifyAttached(f);
			addItem(f, null, itemList, titleMap);
		}
	}
	
	private void addListSection(PageProvider provider, SidebarAdapter treeAdapter, int section) {
		SimpleAdapter sectionAdapter;
		ArrayList<SidebarItem> sectionItems = new ArrayList<WHTSidebarListView.SidebarItem>();
		List<Map<String, String>> titleMap = new LinkedList<Map<String,String>>();
		// One row is added per page in the section, in page order.
		int fragCount = provider.getPageSize(section);
		
		for(int j=0;j<fragCount;j++) {
			addItem(provider.getPage(section, j), null, sectionItems, titleMap);
		}
		
		// Settings and support are added only when the last page is a list page; if the last page
		// is a location page, they never appear.
		if(section == provider.getPageCount() - 1) {
			addSettingsAndSupport(sectionItems, titleMap);
		}
		
		if(sectionItems.size() > 0) {
			sectionAdapter = new SimpleAdapter(getContext(), titleMap, R.layout.listitem_sidebar, WHTSidebarListView.titleKeys, WHTSidebarListView.titleViewIds);
			treeAdapter.addSection(provider.getPageTitle(section), sectionAdapter, sectionItems);
		}
	}
	
	private void addSettingsAndSupport(ArrayList<SidebarItem> sectionItems, List<Map<String, String>> titleMap) {
		
		// The settings row appears only when there are active alerts; the support row is always
		// added.
		if(WHTSettingsActivity.hasActiveAlerts() == true) {
			BaseMediaFragment f = new WHTSettingsFragment();
			addItem(f, null, sectionItems, titleMap);
		}
		
		BaseMediaFragment f = new WHTSupportFragment();
		addItem(f, null, sectionItems, titleMap);
	}
	
	/**
	 * The title comes from the location when one is given, otherwise from the fragment, so f must
	 * be non-null when location is null.
	 */
	private void addItem(BaseMediaFragment f, WDTLocation location, ArrayList<SidebarItem> itemList, List<Map<String, String>> titleMap) {
		String text = null;
		text = location != null ? location.getTitle() : f.getTitle();
		if(WHTLocationFragment.class.isInstance(f)) {
			locationFragment = (WHTLocationFragment)f;
		}
		titleMap.add(createTitleMap(text));
		itemList.add(new SidebarItem(f, location));
	}
	
	private void notifyAttached(BaseMediaFragment f) {
		WHTSidebarInterface intf = interfaceRef.get();
		// give the fragment a hook back to the sidebar interface
		if(intf != null && f != null) {
			f.setListener(intf);
		}
	}
	
	/**
	 * Clears the previous row's highlight, marks the clicked row, records it and notifies the
	 * interface. notifyDataSetChanged then rebinds the rows so every background matches
	 * selectedPosition.
	 */
	OnClickListener rowClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer index = (Integer)v.getTag();
			if(selectedPosition != -1 && selectedView != null) {
				selectedView.setBackgroundResource(R.color.sidebarRowBackgroundColor);
			}
			v.setBackgroundResource(R.color.sidebarRowBackgroundSelectedColor);
			selectedView = v;
			selectedPosition = index;
			selectItem(index);
			((SidebarAdapter)getAdapter()).notifyDataSetChanged();
		}
	};

	/**
	 * Stores the location's key rather than the location object, and getLocation resolves the key
	 * through LocationManager2 on each call. The key is null for plain fragment rows. Title and
	 * icon are fixed when the item is built.
	 */
	public static class SidebarItem {
		private String locationKey;
		private BaseMediaFragment fragment;
		private String title, subtitle;
		private int iconResId;
		
		public SidebarItem(BaseMediaFragment fragment, WDTLocation location) {
			locationKey = location != null ? location.getKey() : null;
			this.fragment = fragment;
			title = location != null ? location.getTitle() : this.fragment.getTitle();
			subtitle = location != null ? location.getSubtitle() : null;
			iconResId = 0;
			applyUpgradeTitle(fragment);
			
			if(location != null) {
				WeatherReport weatherReport = location.getWeatherReport();
				// A location row's icon comes from its current weather conditions; it is 0 when
				// there is no report.
				iconResId = weatherReport != null ? IconResolver.resolve(weatherReport.getCurrentConditions()) : 0;
			}
			else {
				String iconName = this.fragment.getImage();
				if(iconName != null) {
					// For example, image "radar.png" becomes the drawable name "interface_radar".
					iconResId = AppResources.getResourceId(StringUtils.concat("interface_", iconName).replace(".png", ""), "drawable");
				}
			}
		}
		
		public WDTLocation getLocation() {
			return LocationManager2.getInstance().findLocation(locationKey);
		}
		
		public BaseMediaFragment getFragment() {
			return fragment;
		}
		
		/**
		 * Replaces the title "Upgrade to Weather Radio" with "Learn about Weather Radio" only
		 * after essentials are purchased, and returns whether it made the change.
		 */
		private boolean applyUpgradeTitle(BaseMediaFragment f) {
		    boolean wasAdjusted = false;
            if(!StringUtils.isEmptyOrNull(title)) {
                if(title.equals("Upgrade to Weather Radio") && FeatureManager.getInstance().isEssentialsPurchased()) {
                    wasAdjusted = true;
                }
                
                if(wasAdjusted) {
                    title = "Learn about Weather Radio";
                }
            }
            return wasAdjusted;
        }
	}
}
