/*
 * Builds the root interface's pages from StationManager's sections and serves them to the
 * interface through PageProvider. Each section becomes a page, and each item with a "class"
 * becomes a fragment made by reflection from "WHT<class>Fragment", set up with the item's config
 * merged with any saved data for that class. create picks the interface fragment class from the
 * root interface name, builds the adapter and attaches the fragment at once; removeFromActivity
 * takes it off again.
 */
package com.valteno.android.whitelabel.managers;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.ReflectUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.whitelabel.gui.ItemPosition;

import java.util.ArrayList;
import java.util.List;

import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import unnamed.FragmentUtils;
import unnamed.InterfaceFragment;
import com.google.gson.internal.LinkedTreeMap;
import unnamed.PageProvider;
import unnamed.TypedMap;

/**
 * Adapter that builds the configured fragment pages of the root interface
 */
public final class InterfaceAdapter implements PageProvider {

    /**
     * Stored but not read by any method here.
     */
    private Activity activity;
    private InterfaceFragment interfaceFragment;

    /**
     * fragments keeps every built fragment in section order; pageFragments keeps the same
     * fragments grouped by page, and all page lookups use that list.
     */
    private List<BaseMediaFragment> fragments;
    private List<List<BaseMediaFragment>> pageFragments;

    /**
     * Returned the interface layout id based on the root interface
     * @return layout res id
     */
    public static int getLayoutId() {
        // For example, a root interface of "Grid" looks up the layout resource "activity_grid".
        String layoutName = String.format("activity_%s", StationManager.getInstance().getRootInterface().toLowerCase());
        int layoutId = AppResources.getResourceId(layoutName, "layout");
        return layoutId;
    }

    public InterfaceAdapter(Activity activity, InterfaceFragment fragment) {
        this.activity = activity;
        this.interfaceFragment = fragment;

        buildPages();
    }

    /**
     * Pages are added even when empty, so page indexes always match section indexes. Items with no
     * class, or whose class cannot be created, are skipped, so for cells [A, no class, B] B's
     * overlay says cell 2 while getPage finds it at index 1.
     */
    private void buildPages() {
        List<Object> sections = StationManager.getInstance().getSections();
        TypedMap saved = StationManager.getInstance().getPersistentData();
        List<BaseMediaFragment> allFragments = new ArrayList<>();
        List<List<BaseMediaFragment>> pages = new ArrayList<>(sections.size());

        BaseMediaFragment fragment;

        for (int rowIndex = 0; rowIndex < sections.size(); rowIndex++) {
            // Build fragments for this page.
            TypedMap section = StationManager.getInstance().getSection(rowIndex);
            // A section without an "items" list fails here, because items.size() is called with no
            // null check.
            ArrayList<Object> items = (ArrayList<Object>) section.getList("items");

            List<BaseMediaFragment> pageList = new ArrayList<>(items.size());

            for (int cellIndex = 0; cellIndex < items.size(); cellIndex++) {
                LinkedTreeMap item = (LinkedTreeMap) items.get(cellIndex);
                String className = item.containsKey("class") ? item.get("class").toString() : null;
                String fragmentClassName = StringUtils.hasText(className) ? String.format("WHT%sFragment", className) : null;
                if (StringUtils.hasText(fragmentClassName)) {
                    fragment = (BaseMediaFragment) ReflectUtils.newInstance(fragmentClassName);
                    if (fragment != null) {
                        TypedMap itemMap = new TypedMap(item);
                        TypedMap settings = resolveSettings(itemMap, saved, className);
                        fragment.attachMediaConfig(settings);
                        fragment.setListener(interfaceFragment);

                        ItemPosition overlay = new ItemPosition(rowIndex, cellIndex);
                        fragment.setOverlay(overlay);

                        pageList.add(fragment);
                        allFragments.add(fragment);
                    }
                }
            }
            pages.add(pageList);
        }
        this.fragments = allFragments;
        this.pageFragments = pages;
    }

    /**
     * When saved data has a map under the class name, the item config is merged into that saved
     * map and the saved map is returned; otherwise the item map is used as is.
     */
    private TypedMap resolveSettings(TypedMap item, TypedMap saved, String className) {
        TypedMap newItem = saved != null ? saved.getMap(className) : null;
        boolean ok = newItem != null ? true : false;
        if (ok) {
            newItem.mergeFrom(item);
        }
        return (ok ? newItem : item);
    }

    public InterfaceFragment getInterfaceFragment() {
        return this.interfaceFragment;
    }

    /**
     * Both getPageSize and getPage go through this, so page counts and item lookups always use the
     * same list.
     */
    List<BaseMediaFragment> filterFragments(List<BaseMediaFragment> fragments) {
        // Returns the page's fragments unchanged
        return fragments;
    }

    @Override
    public int getPageCount() {
        return pageFragments.size();
    }

    @Override
    public int getPageSize(int pageIndex) {
        int numItems = 0;
        if (pageIndex >= 0 && pageIndex < pageFragments.size()) {
            numItems = filterFragments(pageFragments.get(pageIndex)).size();
        }
        return numItems;
    }

    @Override
    public BaseMediaFragment getPage(int pageIndex, int itemIndex) {
        BaseMediaFragment item = null;
        // Returns null instead of throwing when any index is out of range, and isLocationItem
        // depends on that.
        if (itemIndex < 0 || pageIndex < 0 || pageIndex >= pageFragments.size()) {

        } else {
            List<BaseMediaFragment> items = filterFragments(pageFragments.get(pageIndex));
            item = itemIndex < items.size() ? items.get(itemIndex) : null;
        }
        return item;
    }

    @Override
    public String getPageTitle(int pageIndex) {
        // The title comes straight from the section config, not from the built fragments, and is
        // "" for an index outside the section range.
        List<Object> list = StationManager.getInstance().getSections();
        String title = "";
        if (pageIndex >= 0 && pageIndex < list.size()) {
            TypedMap section = StationManager.getInstance().getSection(pageIndex);
            title = (String) section.get("name");
        }
        return title;
    }

    @Override
    public boolean isLocationPage(int page) {
        // A page counts as a location page only if its first built fragment has the media key
        // "Location".
        boolean ok = isLocationItem(page, 0);
        return ok;
    }


    @Override
    public boolean isLocationItem(int page, int item) {
        BaseMediaFragment fragment = getPage(page, item);
        boolean ok = fragment != null ? "Location".equals(fragment.getMediaKey()) : false;
        return ok;
    }

    public static InterfaceAdapter create(FragmentActivity activity) {
        // For example, a root interface of "tabs" is capitalized and creates "WHTTabsInterface";
        // the result is used without a null check.
        String className = String.format("WHT%sInterface", StringUtils.capitalize(StationManager.getInstance().getRootInterface()));
        InterfaceFragment interfaceFragment = (InterfaceFragment) ReflectUtils.newInstance(className);

        InterfaceAdapter interfaceAdapter = new InterfaceAdapter(activity, interfaceFragment);

        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.rootInterface, interfaceFragment);
        transaction.commit();

        // Running the pending transaction at once means the interface fragment is attached before
        // the adapter is returned.
        manager.executePendingTransactions();

        return interfaceAdapter;
    }

    public void removeFromActivity(FragmentActivity activity) {
        FragmentManager manager;
        FragmentTransaction transaction;

        Fragment fragment = FragmentUtils.findFragmentById2(activity, R.id.rootInterface);
        if (fragment != null) {
            manager = activity.getSupportFragmentManager();
            transaction = manager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();

            // Runs the removal at once, so the fragment is gone by the time this returns.
            manager.executePendingTransactions();
        }
    }
}
