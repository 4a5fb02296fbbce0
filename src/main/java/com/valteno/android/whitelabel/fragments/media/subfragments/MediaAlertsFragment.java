/*
 * Shows the taglines of a media feed's items as a plain list and opens a full-screen viewer when
 * one is tapped. setModel stores the feed and hands it to the base class's bindFeed. displayList
 * turns the items it receives into titles, and onResume asks the stored feed to refresh. The
 * viewer is chosen by the tapped item's media kind and added over the full-screen layout with a
 * back-stack entry.
 */
package com.valteno.android.whitelabel.fragments.media.subfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import com.valteno.android.whitelabel.fragments.mediaViewer.MediaViewerFragment;
import com.valteno.android.whitelabel.fragments.mediaViewer.WHTMediaViewerFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.MediaFeedUploader;
import unnamed.MediaItem;
import unnamed.MediaItem2;
import unnamed.MediaItemHolder;

/**
 * Shows the media alerts (the page's journalist feed, read from its "mediaAlerts" source) as a
 * list of their titles. A tap opens the alert as the map opens a report: a video in
 * MediaViewerFragment, images in WHTMediaViewerFragment.
 */
public class MediaAlertsFragment extends BaseMediaFragment {

	private ListView listView;
	private MediaFeedUploader alerts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the blog layout, which must contain a ListView with the id android.R.id.list.
		View view = inflater.inflate(R.layout.fragment_media_blog, container, false);
		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setOnItemClickListener(mItemClickListener);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Until setModel has run there is no feed, so nothing is refreshed.
		if (alerts != null) {
			alerts.refresh(true);
		}
	}

	@Override
	public void setModel(Object newModel, String newTitle, String newFeedKey) {
		alerts = (MediaFeedUploader) newModel;
		super.bindFeed(newTitle, newFeedKey, alerts);
	}

	@Override
	protected void displayList(List<?> data) {
		// Data that arrives while the fragment is detached is dropped, not queued.
		if (getActivity() != null) {
			List<String> titles = new ArrayList<>();
			for (Object item : data) {
				// Each item must be a MediaItem; its tagline is the row text.
				titles.add(((MediaItem) item).getTagline());
			}
			listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
		}
	}

	@Override
	protected void onItemClicked(int position) {
		// The same copy of the feed's items is handed to the gallery, so later feed changes do not
		// shift its pages.
		List<MediaItemHolder> items = new ArrayList<MediaItemHolder>(alerts.getItems());
		MediaItem2 data = items.get(position).getMediaItem();
		Fragment viewer;
		// Only VIDEO items play from their link. Every other kind opens the gallery of all items,
		// starting at the tapped position.
		if (data.getMediaKind() == MediaItem2.MediaKind.VIDEO) {
			MediaViewerFragment video = new MediaViewerFragment();
			video.setLink(data.getLink());
			viewer = video;
		} else {
			WHTMediaViewerFragment gallery = new WHTMediaViewerFragment();
			gallery.setItems(items);
			gallery.setStartIndex(position);
			viewer = gallery;
		}
		// The back-stack entry lets Back remove the viewer and return to the list.
		getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.transition_from_right, R.anim.transition_to_left, R.anim.transition_to_right, R.anim.transition_from_left)
				.add(R.id.fullScreenLayout, viewer)
				.addToBackStack(null)
				.commit();
	}
}
