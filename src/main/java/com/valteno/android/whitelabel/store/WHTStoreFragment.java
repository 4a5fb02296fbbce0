/*
 * Shows the store as a swipeable pager with one ProductFragment per essentials-pack sku from the
 * app config, plus a row of indicator dots and a Restore button placed in the host activity's
 * header bar. onActivityCreated loads and filters the skus, then setupPager picks the starting
 * page, sizes the page cache, builds the dots and selects the page. Product clicks carry a
 * "type:sku" tag and jump to a page, open the Play Store or start a purchase behind a progress
 * dialog. Event bus events, received only between onStart and onStop, refresh the cached pages or
 * show the store's last error.
 */
package com.valteno.android.whitelabel.store;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.store.StoreError;
import com.valteno.android.store.StoreHelper;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.UiUtils;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;
import com.valteno.android.whitelabel.managers.FeatureManager;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppConfig;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import unnamed.EventBusHelper;
import unnamed.ReloadEvent;
import unnamed.StoreFetchedEvent;
import unnamed.StoreLoadedEvent;
import unnamed.SyncEvent;

public class WHTStoreFragment extends BaseMediaFragment
		implements ViewPager.OnPageChangeListener {

	/**
	 * Means "no page": indexOfSku returns it for an unknown sku, and goToPage skips it.
	 */
	private static int NO_POSITION = -1;

	private ViewPager pager;
	private StorePagerAdapter adapter;
	private int currentPage = 0;
	private ImageView[] pagerIndicators;
	private LinearLayout pagerBar;
	private ProgressDialog progressDialog;
	// the SKU's displayed in the pager
	private List<String> skus;
	// the page object for the sku
	private Fragment[] pages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_store, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View layout = getView();
		hookupHeader(layout);
		addRestoreButton(layout);
		// Reset before setupPager so that a missing or unknown initialSku falls back to the first
		// page.
		currentPage = NO_POSITION;
		skus = AppConfig.getInstance().getFeatureNames();
		// Must run before the pager is set up, because the page count, the page cache and the dots
		// are all sized from the filtered list.
		removeNonEssentialSkus();

		pager = (ViewPager) layout.findViewById(R.id.pager);
		// The adapter holds this fragment only weakly; once the fragment is gone, the count is 0
		// and getItem returns null.
		adapter = new StorePagerAdapter(this, getChildFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		setupPager();
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBusHelper.register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBusHelper.unregister(this);
	}

	@Override
	public void onDestroyView() {
		// The dialog is dismissed along with the view so it does not outlive the fragment's
		// window.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroyView();
	}

	private void hookupHeader(View layout) {

	}

	private void addRestoreButton(View layout) {
		// Add restore button to action bar
		Button button = new Button(getActivity());
		button.setText("Restore");
		LinearLayout.LayoutParams buttonLayout =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		buttonLayout.rightMargin = 5;
		button.setLayoutParams(buttonLayout);
		// The header's existing buttons are cleared first, so the header shows only this button.
		attachToHeader(button);

		// Set restore callback
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeatureManager featureManager = FeatureManager.getInstance();
				featureManager.getStore().restore();
			}
		});
	}

	private void attachToHeader(Button button) {
		// The host activity must implement HeaderBarProvider or this cast throws; WHTStoreActivity
		// does.
		WHTHeaderBar.HeaderBarProvider owner = (WHTHeaderBar.HeaderBarProvider) getActivity();
		if (owner != null) {
			WHTHeaderBar headerBar = owner.getHeaderBar();
			if (headerBar != null) {
				headerBar.clearButtons();
				headerBar.setTitle("Store");
				headerBar.addButton(button);
			}
		}
	}

	@Override
	public String getMediaKey() {
		return "Store";
	}

	private int indexOfSku(String sku) {
		for (int i = 0; i < skus.size(); ++i) {
			if (skus.get(i).equals(sku)) {
				return i;
			}
		}
		return NO_POSITION;
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			FragmentActivity activity = getActivity();
			FeatureManager featureManager = FeatureManager.getInstance();
			StoreHelper store = featureManager.getStore();
			String tag = (String) view.getTag();
			// parse the fields from the tag
			String[] array = tag.split(":");
			if (array[0].equals(ProductInfo.PAGE_TYPE)) {
				// case where clicking on a store item scrolls to that item
				int index = indexOfSku(array[1]);
				goToPage(index);
			}
			else if (array[0].equals(ProductInfo.STORE_TYPE)) {
				IntentUtils.openPlayStore(activity, array[1]);
			}
			// purchase the sku
			else if (array[0].equals(ProductInfo.PURCHASE_TYPE)) {
				String message = AppResources.getString(R.string.storeLoading);
				// The dialog stays up until a store event or the destruction of the view dismisses
				// it.
				progressDialog = ProgressDialog.show(activity, "", message, true);
				// Request code 10002 is the one WHTStoreActivity checks in onActivityResult before
				// handing the result to the store.
				store.purchase(activity, array[1], 10002);
			}
		}
	};

	private static class StorePagerAdapter extends FragmentPagerAdapter {
		private WeakReference<WHTStoreFragment> fragmentRef;

		public StorePagerAdapter(WHTStoreFragment fragment, FragmentManager fm) {
			super(fm);
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public int getCount() {
			int count = 0;
			WHTStoreFragment fragment = fragmentRef.get();
			if (fragment != null && fragment.skus != null ) {
				count = fragment.skus.size();
			}
			return count;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment page = null;
			WHTStoreFragment fragment = fragmentRef.get();
			if (fragment != null) {
				String sku = fragment.skus.get(position);
				// A page is created on first request and cached in pages, so later getItem calls
				// for that position return the same fragment.
				if (fragment.pages[position] == null) {
					page = fragment.createProductFragment(sku);
					fragment.pages[position] = page;
				}
				page = fragment.pages[position];
			}
			return page;
		}
	}

	private void setupPagerBar() {
		// One dot per sku, tagged with its index for the click listener; only the dot at
		// currentPage gets the selected image.
		pagerIndicators = new ImageView[skus.size()];
		pagerBar = (LinearLayout)getView().findViewById(R.id.pagerBar);
		pagerBar.removeAllViews();
		for (int index = 0; index < skus.size(); ++index) {
			pagerIndicators[index] = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pagerIndicators[index].setLayoutParams(params);
			pagerIndicators[index].setPadding(10, 8, 10, 8);
			if (index == currentPage) {
				pagerIndicators[index].setImageResource(com.valteno.android.whitelabel.R.drawable.store_pager_radiobutton_selected);
			}
			else {
				pagerIndicators[index].setImageResource(com.valteno.android.whitelabel.R.drawable.store_pager_radiobutton_xml);
			}
			pagerIndicators[index].setClickable(true);
			pagerIndicators[index].setTag(index);
			pagerIndicators[index].setOnClickListener(pagerIndicatorClickListener);
			pagerBar.addView(pagerIndicators[index]);
		}
		// Tells the pager the sku count may have changed, so it queries the adapter again.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Both currentPage and pageNumber must be valid indexes into pagerIndicators.
	 */
	private void selectPage(int pageNumber) {
		// Deselect old button
		pagerIndicators[currentPage].setImageResource(com.valteno.android.whitelabel.R.drawable.store_pager_radiobutton);
		// Select new button
		currentPage = pageNumber;
		pagerIndicators[currentPage].setImageResource(com.valteno.android.whitelabel.R.drawable.store_pager_radiobutton_selected);
	}

	View.OnClickListener pagerIndicatorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (int)((ImageView)v).getTag();
			goToPage(index);
		}
	};

	private void goToPage(int index) {
		// With no skus, currentPage stays NO_POSITION and nothing is selected.
		if (index != NO_POSITION) {
			selectPage(index);
			pager.setCurrentItem(index);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dots in step when the user swipes instead of tapping a dot.
		selectPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// Create product page given sku
	private Fragment createProductFragment(String sku) {
		Bundle bundle = new Bundle();
		bundle.putString("productId", sku);
		ProductFragment productFragment = new ProductFragment();
		productFragment.setArguments(bundle);
		productFragment.setItemClickListener(itemClickListener);
		productFragment.setSku(sku);
		return productFragment;
	}

	private void removeNonEssentialSkus() {
		// keep only the essentials pack skus
		int index = skus.size();
		while (--index >=0 ) {
			if (!skus.get(index).contains("essentialspack")) {
				skus.remove(index);
			}
		}
	}

	private void setupPager() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			String startingSku = arguments.getString("initialSku");
			if (startingSku != null) {
				currentPage = indexOfSku(startingSku);
			}
		}
		// E.g. an initialSku that is not among the skus gives NO_POSITION, which becomes 0 when
		// there is at least one sku.
		if (currentPage == NO_POSITION && skus.size() > 0) {
			currentPage = 0;
		}
		// Allocated before setupPagerBar, whose notifyDataSetChanged can make the adapter call
		// getItem, which writes into pages.
		pages = new Fragment[skus.size()];
		setupPagerBar();
		goToPage(currentPage);
		loadMediaConfig();
	}

	/**
	 * Events are delivered on the main thread, so the handlers can touch views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(StoreFetchedEvent event) {
		loadMediaConfig();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ReloadEvent event) {
		loadMediaConfig();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SyncEvent event) {
		loadMediaConfig();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(StoreLoadedEvent event) {
		showPurchaseError(event.getStore());
	}

	public void loadMediaConfig() {
		// dismiss the progress dialog
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Only pages that already exist are refreshed; the rest get their sku when getItem creates
		// them.
		for (int index = 0; index < skus.size(); ++index) {
			if (pages[index] != null) {
				ProductFragment fragment = (ProductFragment)pages[index];
				fragment.setSku(skus.get(index));
			}
		}
	}

	public void showPurchaseError(StoreError error) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		StoreHelper store = FeatureManager.getInstance().getStore();
		if (store != null) {
			// The message comes from the store's last recorded error; nothing is shown when there
			// is none or when it has no message.
			StoreError storeError = store.getLastError();
			if (storeError != null) {
				String message = storeError.getMessage();
				if (message != null) {
					UiUtils.showToast(message);
				}
			}
		}
	}
}
