/*
 * Shows a feed of blog posts, either as a compact list or as a detail list, and opens a tapped
 * post in a web overlay. setModel supplies the RssFeedLoader2 that onResume refreshes and that the
 * adapter and the click handler both read, so it has to run before the view resumes. displayList
 * builds the adapter once over the loader's item list. BlogAdapter caps the compact view's row
 * count and fills each row from a Clip.
 */
package com.valteno.android.whitelabel.fragments.media.subfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.squareup.picasso.Picasso;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import com.valteno.android.whitelabel.fragments.web.WHTSimpleWebFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.Clip;
import unnamed.RssFeedLoader2;
import unnamed.Size;

public class BlogFragment extends BaseMediaFragment {

	private ListView listView;
	RssFeedLoader2 blogData;
	private BlogAdapter adapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		int layoutId = 0;
		// Only ADAPTER mode picks a layout, detail or compact; CUSTOM_BLOCK or any other mode
		// leaves layoutId at 0 and reaches the exception.
		switch (getDisplayMode()) {
			case ADAPTER:
			{
				if (isDetailView()) {
					layoutId = R.layout.fragment_media_blog_details_list;
				} else {
					layoutId = R.layout.fragment_media_blog;
				}
				break;
			}
			case CUSTOM_BLOCK:
				break;
		}

		if (layoutId == 0) {
			throw new RuntimeException("Layout not defined for WHTMediaSubFragment");
		}

		view = inflater.inflate(layoutId, container, false);
		// Both layouts expose android.R.id.list, but only the detail layout wires its
		// swipe-refresh to the loader.
		if (isDetailView()) {
			listView = (ListView) view.findViewById(android.R.id.list);
			setupSwipeRefresh(R.id.swipeRefreshLayout, view, blogData);
		} else {
			listView = (ListView) view.findViewById(android.R.id.list);
		}

		listView.setOnItemClickListener(mItemClickListener);

		initView(view);
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// blogData is used without a check, so setModel must have run before the first resume.
		blogData.refresh(true);
	}


	@Override
	public void setModel(Object newModel, String newTitle, String newFeedKey) {
		blogData = (RssFeedLoader2) newModel;
		super.bindFeed(newTitle, newFeedKey, blogData);
	}


	@Override
	protected void showFullScreen() {

	}


	@Override
	protected void displayList(List<?> data) {
		if (getActivity() != null) {
			refreshAdapter();
		}
	}


	@Override
	protected void onItemClicked(int position) {
		// The position indexes the loader's current items, the same list the adapter wraps; the
		// item's subtitle field becomes the overlay's url.
		Clip blogItem = (Clip) blogData.getItems().get(position);
		Fragment overlayFragment = new WHTSimpleWebFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", blogItem.subtitle);
		bundle.putString("title", title);
		bundle.putBoolean("toolbarHidden", false);
		overlayFragment.setArguments(bundle);

		// A detail view hides itself and a compact one hides its host; because the transaction is
		// on the back stack, Back removes the overlay and shows the hidden fragment again.
		Fragment fragment = isDetailView() ? this : hostFragment;
		getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.transition_from_right, R.anim.transition_to_left,
						R.anim.transition_to_right, R.anim.transition_from_left)
				.add(R.id.fullScreenLayout, overlayFragment).hide(fragment).addToBackStack(null).commit();
	}


	@Override
	public View.OnClickListener getClickListener() {
		return null;
	}

	private void refreshAdapter() {
		// Only the first call builds the adapter; later calls leave it unchanged.
		if (adapter == null) {
			ArrayList<Clip> data = (ArrayList<Clip>) blogData.getItems();
			adapter = new BlogAdapter(this, R.layout.listitem_blog, data);
			listView.setAdapter(adapter);
		}
	}


	/**
	 * The fragment is held weakly, so the adapter does not keep it reachable; a cleared reference
	 * makes getCount report no rows.
	 */
	private static class BlogAdapter extends ArrayAdapter<Clip> {
		private LayoutInflater inflater;
		private int layoutResId = 0;
		private WeakReference<BlogFragment> activityRef;

		public BlogAdapter(BlogFragment activity, int textViewResourceId, List<Clip> objects) {
			super(activity.getActivity(), textViewResourceId, objects);
			activityRef = new WeakReference<BlogFragment>(activity);
			inflater = (LayoutInflater) activity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutResId = textViewResourceId;
		}


		@Override
		public int getCount() {
			// With eight loaded posts this gives 8 rows in the detail view and 3 in the compact
			// one; with a cleared reference it gives 0.
			BlogFragment activity = activityRef.get();
			if (activity == null) {
				return 0;
			} else {
				int count = super.getCount();
				// the compact view shows at most three posts
				if (!activity.isDetailView()) {
					count = count > 3 ? 3 : count;
				}
				return count;
			}
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BlogViewHolder holder;
			if (convertView == null) {
				holder = new BlogViewHolder();
				convertView = inflater.inflate(layoutResId, parent, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.blogTitle);
				holder.descView = (TextView) convertView.findViewById(R.id.blogDesc);
				holder.imageView = (ImageView) convertView.findViewById(R.id.blogImageView);
				convertView.setTag(holder);
			} else {
				holder = (BlogViewHolder) convertView.getTag();
				// A recycled row drops its old bitmap, so the previous post's image does not show
				// while the new one loads.
				holder.imageView.setImageBitmap(null);
			}

			// The title line shows the item's id field; the description line shows its title field
			// and collapses when that is null.
			String title = getItem(position).id;
			holder.titleView.setText(title);
			String subtitle = getItem(position).title;
			if (subtitle != null) {
				holder.descView.setVisibility(View.VISIBLE);
				holder.descView.setText(subtitle);
			} else {
				holder.descView.setVisibility(View.GONE);
			}

			BlogFragment activity = activityRef.get();
			if (activity != null) {
				String imageUrl = getItem(position).getBestThumbnailUrl(new Size(250.0F, 141.0F));
				// A null or empty thumbnail URL hides the image view; the image is requested only
				// while the fragment is reachable, because Picasso needs its activity.
				boolean hasImage = imageUrl != null && !imageUrl.equals("");
				holder.imageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
				if (hasImage) {
					Picasso.with(activity.getActivity()).load(imageUrl).into(holder.imageView);
				}
			}

			return convertView;
		}


		private static class BlogViewHolder {
			ImageView imageView;
			TextView titleView;
			TextView descView;
		}
	}
}
