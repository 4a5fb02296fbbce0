/*
 * Shows the images of a list of media items as swipeable full-screen pages on a black ViewPager.
 * setItems and setStartIndex are called before the view exists: the adapter reads the item list,
 * and the pager opens at the start index. getCurrentIndex reports the page the pager is on, or the
 * start index before there is a pager.
 */
package com.valteno.android.whitelabel.fragments.mediaViewer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import unnamed.MediaItem2;
import unnamed.MediaItemHolder;

/**
 * A full-screen gallery of photos, swiped one at a time. Each item's title holds its image URL.
 */
public class WHTMediaViewerFragment extends Fragment {

    /**
     * Owned copy: setItems replaces its contents, so the caller's list can change without
     * affecting the pages. A null argument leaves it empty.
     */
    private final List<MediaItemHolder> items = new ArrayList<>();
    private int startIndex;
    private ViewPager pager;

    public void setItems(List<MediaItemHolder> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getCurrentIndex() {
        // Before onCreateView there is no pager, so the requested start index is returned.
        return pager != null ? pager.getCurrentItem() : startIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(getActivity());
        pager.setBackgroundColor(Color.BLACK);
        // Pages are built on demand, one ImageView per item, and removed again in destroyItem.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, so identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                MediaItem2 item = items.get(position).getMediaItem();
                // An item with no media item or no image URL shows an empty black page.
                if (item != null && item.getImageUrl() != null) {
                    Picasso.with(parent.getContext()).load(item.getImageUrl()).into(image);
                }
                parent.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        // Set after the adapter so the pager has its page count when it moves to the start index.
        pager.setCurrentItem(startIndex);
        return pager;
    }
}
