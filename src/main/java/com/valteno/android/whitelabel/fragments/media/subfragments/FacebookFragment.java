/*
 * Shows a Facebook feed in one of three layouts and opens a tapped post in a web overlay. In
 * ADAPTER mode a list backed by FacebookAdapter shows the loaded posts with their age, likes and
 * images. CUSTOM_BLOCK and CUSTOM_HORIZONTALSCROLL instead rebuild a row of post tiles in
 * contentLayout on each display call. setModel supplies the FacebookData that the refresh, the
 * adapter and the click handler read. A login button is kept in step with FacebookSession through
 * an observer that is added once the activity exists and removed with the view.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cbcnm.iapp.sld.android.wral.R;
import com.squareup.picasso.Picasso;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import com.valteno.android.whitelabel.fragments.media.WHTMediaFragment;
import com.valteno.android.whitelabel.fragments.web.WHTSimpleWebFragment;
import com.valteno.android.whitelabel.managers.StationManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import unnamed.FacebookData;
import unnamed.FacebookPost;
import unnamed.FacebookSession;

public class FacebookFragment extends BaseMediaFragment {
	private LinearLayout contentLayout;
	private ListView listView;
	private FacebookAdapter adapter;
	private FacebookData facebookData;
	private Observer sessionObserver;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// The default branch comes before CUSTOM_BLOCK but ends in its own break, so unlisted
		// modes leave view null and reach the exception; only ADAPTER mode gets swipe refresh and
		// item clicks.
		switch (getDisplayMode()) {
			case ADAPTER:
				view = inflater.inflate(R.layout.fragment_facebook_details_list, container, false);
				listView = (ListView) view.findViewById(android.R.id.list);

				setupSwipeRefresh(R.id.swipeRefreshLayout, view, facebookData);
				listView.setOnItemClickListener(mItemClickListener);
				break;
			default:
				break;
			case CUSTOM_BLOCK:
				view = inflater.inflate(R.layout.fragment_facebook_block, container, false);
				contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
				break;
			case CUSTOM_HORIZONTALSCROLL:
				view = inflater.inflate(R.layout.fragment_facebook_horizontalscroll, container, false);
				contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
				break;
		}

		if (view == null) {
			throw new RuntimeException("Layout not defined for WHTFacebookFragment");
		}

		initView(view);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindLoginButton();
	}


	@Override
	public void onResume() {
		super.onResume();
		// A resume before setModel has run skips the refresh instead of failing.
		if (facebookData != null) {
			facebookData.refresh(false);
		}
	}


	@Override
	public void onDestroyView() {
		// Removing and clearing the observer means a session change after the view is gone no
		// longer calls bindLoginButton, and the next onActivityCreated registers a new observer.
		if (sessionObserver != null) {
			FacebookSession.getInstance().deleteObserver(sessionObserver);
			sessionObserver = null;
		}
		super.onDestroyView();
	}


	/**
	 * Hides the login button once the session is logged in. One observer is registered on the
	 * session until the view is destroyed, and when it reports a login this method runs again to
	 * hide the button.
	 */
	private void bindLoginButton() {
		if (isAdded()) {
			View view = getView();
			// Every layout this fragment inflates has to contain R.id.facebookLogin, because the
			// button is used without a null check.
			View loginButton = view.findViewById(R.id.facebookLogin);
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StationManager.getInstance().setEnabled(false);
					FacebookSession.getInstance().login(null, null);
				}
			});
			final FacebookSession session = FacebookSession.getInstance();
			// When the observer re-enters this method after a login, the field is already set, so
			// no second observer is added; only the click listener and the visibility are
			// refreshed.
			if (sessionObserver == null) {
				sessionObserver = new Observer() {
					@Override
					public void update(Observable observable, Object data) {
						if (session.isLoggedIn()) {
							bindLoginButton();
						}
					}
				};
				session.addObserver(sessionObserver);
			}
			loginButton.setVisibility(FacebookSession.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
		}
	}

	private void loadPosts() {
		switch (getDisplayMode()) {
			case ADAPTER:
				// The adapter is built once, and only when the loader already has items; a null
				// list leaves the ListView empty until a later display call.
				if (adapter == null) {
					ArrayList<FacebookPost> posts = (ArrayList<FacebookPost>) facebookData.getItems();
					if (posts != null) {
						adapter = new FacebookAdapter(this, R.layout.listitem_facebook, posts);
						listView.setAdapter(adapter);
					}
				}
				break;
			// Block and horizontal-scroll modes are filled by their own display methods, so
			// nothing happens here.
			case CUSTOM_BLOCK:
			default:
				break;
		}
	}


	@Override
	public void setModel(Object newModel, String newTitle, String newFeedKey) {
		facebookData = (FacebookData) newModel;
		super.bindFeed(newTitle, newFeedKey, facebookData);
	}


	@Override
	protected void showFullScreen() {
		// Opens an expanded WHTMediaFragment that carries the host's feed config over the
		// full-screen layout; unlike an item click, it hides no fragment.
		WHTMediaFragment fragment = new WHTMediaFragment();
		fragment.setFeedConfig(hostFragment.getFeedConfig());
		fragment.setExpanded();

		getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.transition_from_right, R.anim.transition_to_left,
						R.anim.transition_to_right, R.anim.transition_from_left)
				.add(R.id.fullScreenLayout, fragment).addToBackStack("test").commit();
	}


	@Override
	protected void onItemClicked(int position) {
		// The position indexes facebookData's current items, and the post's link becomes the
		// overlay's url; the visible fragment is hidden, and Back restores it when it pops the
		// transaction.
		List<?> posts = facebookData.getItems();
		FacebookPost post = (FacebookPost) posts.get(position);
		String source = post.getLink();
		Fragment overlayFragment = new WHTSimpleWebFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", source);
		bundle.putString("title", title);
		bundle.putBoolean("toolbarHidden", false);
		overlayFragment.setArguments(bundle);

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


	@Override
	protected void displayBlock(List<?> data) {
		if (getActivity() != null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Old tiles are removed first, so repeated calls do not stack; at most three posts are
			// shown, so five posts give three tiles and two posts give two.
			contentLayout.removeAllViews();
			int size = data.size();
			int columns = size < 3 ? size : 3;
			// A width of -1 equals LayoutParams.MATCH_PARENT, so each block tile takes the
			// parent's full width.
			int postWidth = -1;
			for (int i = 0; i < columns; i++) {
				FacebookPost post = (FacebookPost) data.get(i);
				addPostView(i, post, inflater, postWidth);
			}
		}
	}


	@Override
	protected void displayHorizontalScroll(List<?> data) {
		if (getActivity() != null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Scroll tiles use a fixed pixel width from a dimension resource, and up to five posts
			// are shown: seven posts give five tiles, and four posts give four.
			int postWidth = getResources().getDimensionPixelSize(R.dimen.facebook_horizontalscrollview_listitem_width);
			contentLayout.removeAllViews();
			int size = data.size();
			int columns = size < 5 ? size : 5;
			for (int i = 0; i < columns; i++) {
				FacebookPost post = (FacebookPost) data.get(i);
				addPostView(i, post, inflater, postWidth);
			}
		}
	}


	@Override
	protected void displayList(List<?> data) {
		if (getActivity() != null) {
			loadPosts();
		}
	}

	private void addPostView(int index, FacebookPost post, LayoutInflater inflater, int width) {
		// The tile is inflated with a null parent, so its layout params are set by hand: the given
		// width, full height and a right margin of 10 pixels.
		LinearLayout postLayout = (LinearLayout) inflater.inflate(R.layout.listitem_facebook_block, null);
		LinearLayout.LayoutParams blockLayoutParams = new LinearLayout.LayoutParams(
				width,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		blockLayoutParams.rightMargin = 10;
		postLayout.setLayoutParams(blockLayoutParams);
		// the index is read back by the block click listener
		postLayout.setTag(index);
		postLayout.setOnClickListener(blockClickListener);
		ImageView image = (ImageView) postLayout.findViewById(R.id.fromUserImageView);
		String imageUrl = post.getFromImageUrl();
		Picasso.with(getActivity()).load(imageUrl).into(image);
		TextView nameTextView = (TextView) postLayout.findViewById(R.id.fromUserNameTextView);
		nameTextView.setText(post.getFromName());
		TextView postTextView = (TextView) postLayout.findViewById(R.id.postText);
		postTextView.setText(post.getMessage());
		contentLayout.addView(postLayout);
	}

	/**
	 * Turns a millisecond timestamp into a short age in the largest whole unit. A post 90 seconds
	 * old gives "1m", one 7,200 seconds old gives "2h" and one 200,000 seconds old gives "2d".
	 * Anything under a minute shows seconds, including a future time, which gives a negative
	 * count.
	 */
	private String timeAgo(long timeStamp) {
		long nowMillis = new Date().getTime();
		int seconds = (int) ((nowMillis - timeStamp) / 1000);

		String time;

		if (seconds < 60.0) {
			time = String.format("%ss", seconds);
		} else if (seconds < 60 * 60) {
			int minutes = (int) (seconds / 60.0);
			time = String.format("%sm", minutes);
		} else if (seconds < 60 * 60 * 24.0) {
			int hours = (int) (seconds / (60.0 * 60.0));
			time = String.format("%sh", hours);
		} else {
			int days = (int) (seconds / (60 * 60 * 24.0));
			time = String.format("%sd", days);
		}

		return time;
	}

	/**
	 * Holds the fragment weakly; getView dereferences it to format ages and to reach the activity
	 * for Glide.
	 */
	private static class FacebookAdapter extends ArrayAdapter<FacebookPost> {
		private LayoutInflater inflater;
		private int layoutResId = 0;
		private WeakReference<FacebookFragment> activityRef;

		public FacebookAdapter(FacebookFragment activity, int layoutResId, List<FacebookPost> objects) {
			super(activity.getActivity(), layoutResId, objects);
			activityRef = new WeakReference<FacebookFragment>(activity);
			inflater = (LayoutInflater) activity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutResId = layoutResId;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FacebookViewHolder holder;
			if (convertView == null) {
				holder = new FacebookViewHolder();
				convertView = inflater.inflate(layoutResId, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.fromUserNameTextView);
				holder.textView = (TextView) convertView.findViewById(R.id.postText);
				holder.durationView = (TextView) convertView.findViewById(R.id.durationSincePosting);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.fromUserImageView);
				holder.postImageView = (ImageView) convertView.findViewById(R.id.postImageView);
				holder.likesView = (TextView) convertView.findViewById(R.id.likeCount);
				convertView.setTag(holder);
			} else {
				holder = (FacebookViewHolder) convertView.getTag();
				// A recycled row clears both images, so the previous post's pictures do not show
				// while the new ones load.
				holder.avatarView.setImageBitmap(null);
				holder.postImageView.setImageBitmap(null);
			}

			FacebookPost post = getItem(position);
			FacebookFragment activity = activityRef.get();
			holder.nameView.setText(post.getFromName());
			holder.textView.setText(post.getMessage());
			holder.durationView.setText(activity.timeAgo((post.getCreatedTime().getTime())));
			// Locale.US keeps the like count in ASCII digits whatever the device locale is.
			holder.likesView.setText(String.format(Locale.US, "%d", post.getLikeCount()));

			String url = getItem(position).getFromImageUrl();
			// The avatar and the post picture are each hidden when their URL is null or empty, so
			// a missing picture takes no space in the row.
			boolean hasImage = (url != null) && !url.equals("");
			ImageView iv = holder.avatarView;
			iv.setVisibility(hasImage ? View.VISIBLE : View.GONE);
			if (hasImage) {
				Glide.with(activity.getActivity()).load(url).into(iv);
			}

			url = getItem(position).getPictureUrl();
			hasImage = (url != null) && !url.equals("");
			iv = holder.postImageView;
			iv.setVisibility(hasImage ? View.VISIBLE : View.GONE);
			if (hasImage) {
				Glide.with(activity.getActivity()).load(url).into(iv);
			}

			return convertView;
		}

		private static class FacebookViewHolder {
			TextView nameView;
			TextView textView;
			TextView durationView;
			ImageView avatarView;
			ImageView postImageView;
			TextView likesView;
		}
	}
}
