package com.valteno.android.whitelabel.fragments.map.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.ImageUtils;
import com.valteno.android.utils.ScreenUtils;
import com.valteno.android.whitelabel.fragments.map.MapFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import unnamed.MediaItem2;
import unnamed.MediaItem;
import unnamed.MediaItemHolder;

/**
 * Shows fresh social weather reports as clustered markers on a GoogleMap and passes info window
 * taps to the MapFragment as media lists. Map, activity and listener are held weakly so this
 * controller does not keep them alive. Nothing is drawn until bindMap has built the cluster
 * manager.
 */
public class SocialWeatherMapController {

	/**
	 * Map that social weather reports will be displayed on.
	 */
	private WeakReference<GoogleMap> mapRef;

	/**
	 * Clustering manager that collects nearby social weather report items together.
	 */
	private ClusterManager<WeatherMapItem> clusterManager;

	/**
	 * Currently selected item reported by the {@link ClusterManager}.
	 */
	private WeatherMapItem selectedItem;

	/**
	 * Custom cluster renderer for social weather reports.
	 */
	private ReportClusterRenderer renderer;

	/**
	 * Requesting Activity used for info layout/view creation.  Should be stored as a WeakReference
	 * to ensure it's not leaking.
	 */
	private WeakReference<Activity> activityRef;
	/**
	 * Receives showMedia calls for tapped info windows. Once the fragment is collected, taps are
	 * dropped.
	 */
	private WeakReference<MapFragment> listenerRef;

	/**
	 * Cluster of social weather reports at a given point on the map.
	 */
	private Cluster<WeatherMapItem> selectedCluster;

	/**
	 * LruCache used for storing downloaded reports thumbnail images
	 */
	private LruCache cache;

	/**
	 * Creates a new instance of SocialWeatherMapController.
	 */
	public SocialWeatherMapController(Activity activity, MapFragment listener) {

		activityRef = new WeakReference<Activity>(activity);
		listenerRef = new WeakReference<MapFragment>(listener);

		// Downloaded thumbnails are stored here and looked up before each download, so reopening
		// an info window shows a known image at once.
		cache = new LruCache(activity);
	}

	// 
	// Public Methods.
	// 

	public void bindMap(GoogleMap map, MarkerManager markerManager) {

		// Must be stored before the cluster manager is built, because the ReportClusterRenderer
		// constructor reads mapRef.
		mapRef = new WeakReference<GoogleMap>(map);

		Context context;
		// If the activity is already gone, no cluster manager is created, and setReports,
		// clearReports and handleCameraIdle then do nothing.
		if ((context = activityRef.get()) != null) {

			initClusterManager(map, context, markerManager);
		}
	}

	//
	// Private Methods.
	//

	private void initClusterManager(GoogleMap map, Context context, MarkerManager markerManager) {

		clusterManager = new ClusterManager<WeatherMapItem>(context, map, markerManager);
		// Order matters: the renderer constructor reads clusterManager, so the manager has to be
		// assigned first.
		renderer = new ReportClusterRenderer(this);

		clusterManager.setRenderer(renderer);
		// The map's single info window adapter is the marker manager that the map's cluster managers
		// share, which lets cluster markers and single-report markers each use their own adapter.
		clusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new ClusterInfoWindowAdapter(this));
		clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new SingleReportInfoWindowAdapter(this));

		// Register handlers for marker events
		registerMarkerListeners(map);

		// Register handlers for info window events
		registerInfoWindowListeners(map);
	}

	private void registerMarkerListeners(GoogleMap map) {

		// Clicks pass through the shared marker manager to this cluster manager, which calls the
		// cluster or item listener below.

		// Store the currently selected item
		clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<WeatherMapItem>() {

			@Override
			public boolean onClusterClick(Cluster<WeatherMapItem> cluster) {

				// Read later by ClusterInfoWindowAdapter when it builds the window. Returning
				// false leaves the click unconsumed.
				selectedCluster = cluster;
				return false;
			}
		});
		clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<WeatherMapItem>() {

			@Override
			public boolean onClusterItemClick(WeatherMapItem item) {

				// Read later by SingleReportInfoWindowAdapter when it builds the window.
				selectedItem = item;
				return false;
			}
		});
	}

	private void registerInfoWindowListeners(GoogleMap map) {

		// Info window taps also pass through the cluster manager, which picks the cluster or item
		// listener.
		map.setOnInfoWindowClickListener(clusterManager);

		// Cluster info window click
		clusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<WeatherMapItem>() {
			@Override
			public void onClusterInfoWindowClick(Cluster<WeatherMapItem> cluster) {

				List<MediaItemHolder> mediaList = new ArrayList<MediaItemHolder>();
				Collection<WeatherMapItem> reportCluster = cluster.getItems();

				// Only keep items of the same kind as the first item in the cluster
				
				WeatherMapItem firstItem = cluster.getItems().iterator().next();
				// Requires a non-empty cluster, since next() throws on an empty one.
				MediaItem2.MediaKind firstItemKind = firstItem.getMediaItem().getMediaKind();

				// For example, a cluster of 5 whose first item is of kind A, holding 3 items of
				// kind A, yields a list of those 3, in the cluster's iteration order.
				for (WeatherMapItem mediaHolderItem : reportCluster) {
					if (mediaHolderItem.getMediaItem().getMediaKind() == firstItemKind) {
						mediaList.add(mediaHolderItem);
					}
				}

				// If the fragment has been collected, the tap is ignored.
				MapFragment listener = listenerRef.get();
				if (listener != null) {
					listener.showMedia(mediaList);
				}
			}
		});

		// Single item info window click
		clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<WeatherMapItem>() {
			@Override
			public void onClusterItemInfoWindowClick(WeatherMapItem item) {

				// A one-element list gives showMedia the same shape as a cluster tap.
				List<MediaItemHolder> mediaList = new ArrayList<MediaItemHolder>();
				mediaList.add(item);

				MapFragment listener = listenerRef.get();
				if (listener != null) {
					listener.showMedia(mediaList);
				}
			}
		});
	}

	// 
	// Event Handlers.
	// 

	public void handleCameraIdle(CameraPosition position) {

		// The camera can go idle before bindMap has created the manager, and then there is nothing
		// to recluster.
		if (clusterManager != null) {
			clusterManager.onCameraIdle();
		}
	}

	public void onInfoWindowClick(Marker marker) {

		if (clusterManager != null) {

			clusterManager.onInfoWindowClick(marker);
		}
	}

	public void setReports(List<MediaItem> mediaList) {

		// A null list, or a map that was never bound, leaves the current markers untouched. An
		// empty list clears every marker.
		if (mediaList != null && clusterManager != null) {

			List<WeatherMapItem> weatherList = new ArrayList<WeatherMapItem>();

			for (MediaItem mediaItem : mediaList) {

				// Items that fail the freshness check get no marker. For example, 10 items with 4
				// fresh ones give 4 markers.
				if (WeatherMapItem.isFresh(mediaItem)) {

					weatherList.add(new WeatherMapItem(mediaItem));
				}
			}

			// Clearing before adding keeps markers from piling up across refreshes.
			clearReports();

			clusterManager.addItems(weatherList);
			clusterManager.cluster();      
		}
	}

	public void clearReports() {

		if (clusterManager != null) {

			// Items are cleared, and so are both marker collections, so markers already on the map
			// are removed too.
			clusterManager.clearItems();
			clusterManager.getMarkerCollection().clear();
			clusterManager.getClusterMarkerCollection().clear();
		}
	}

	//
	// Private Classes.
	//

	/**
	 * Renders map cluster markers depending on the number of items that cluster represents (=1 or >1)
	 */
	private static class ReportClusterRenderer extends DefaultClusterRenderer<WeatherMapItem> {

		private Paint bitmapPaint;
		private Paint fillPaint;
		private Paint strokePaint;

		private float size;
		private Bitmap bitmap;
		private Canvas canvas;
		private RectF bounds;

		public ReportClusterRenderer(SocialWeatherMapController controller) {

			// Uses the application context. The controller's mapRef and clusterManager must
			// already be set.
			super(AppResources.getContext(), controller.mapRef.get(), controller.clusterManager);
			initBitmap();

			bitmapPaint = new Paint();

			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Color.parseColor("#37569e"));

			strokePaint = new Paint();
			strokePaint.setColor(Color.WHITE);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(ScreenUtils.toPixels(2f));
		}

		private void initBitmap() {

			int backgroundColor = Color.parseColor("#37569e");
			Paint p = new Paint();
			p.setColor(backgroundColor);

			size = ScreenUtils.toPixels(40f);
			bounds = new RectF(0, 0, size, size);

			// One bitmap and canvas are shared by every icon, and each renderIcon call draws over
			// them.
			bitmap = ImageUtils.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
			// If creation fails, canvas stays null and renderIcon returns null, so markers keep
			// their default icon.
			if (bitmap != null) {
				canvas = new Canvas(bitmap);
			}
		}

		@Override
		protected void onBeforeClusterItemRendered(WeatherMapItem item, MarkerOptions markerOptions) {

			// A null descriptor, from resource id 0 or no bitmap, leaves the default marker icon.
			BitmapDescriptor iconDrawable = renderIcon(item.getIconResId());
			if (iconDrawable != null) {
				markerOptions.icon(iconDrawable);
			}
		}

		@Override
		protected void onBeforeClusterRendered(Cluster<WeatherMapItem> cluster, MarkerOptions markerOptions) {

			// A cluster shows the icon of its first item.
			WeatherMapItem item = (WeatherMapItem) cluster.getItems().iterator().next();
			BitmapDescriptor iconDrawable = renderIcon(item.getIconResId());
			if (iconDrawable != null) {
				markerOptions.icon(iconDrawable);
			}
		}

		@Override
		protected boolean shouldRenderAsCluster(Cluster cluster) {

			// A cluster of one item is drawn as a plain item marker. Only clusters of 2 or more
			// become cluster markers.
			return cluster.getSize() > 1;
		}

		public BitmapDescriptor renderIcon(int drawableResId) {

			BitmapDescriptor descriptor = null;

			if (drawableResId != 0 && canvas != null && bitmap != null) {

				Bitmap iconBitmap = ImageUtils.decodeResourceScaled(drawableResId, (int) size, (int) size);
				Rect iconBitmapRect = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
				RectF iconBitmapBounds = bounds;

				// Drawn as filled oval, then white outline, then the icon stretched over the full
				// bounds, so the icon sits on top.
				canvas.drawOval(bounds, fillPaint);
				canvas.drawOval(bounds, strokePaint);

				canvas.drawBitmap(iconBitmap, iconBitmapRect, iconBitmapBounds, bitmapPaint);

				// Explicitly recycle bitmap, controlled memory
				iconBitmap.recycle();

				// Built from the shared bitmap right after drawing, before the next call
				// overwrites it.
				descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
			}

			return descriptor;
		}
	}

	/**
	 * Builds cluster info window contents: the report count, the first report's temperature, and
	 * its thumbnail. One inflated view is reused for every window.
	 */
	private static class ClusterInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private View view;
		private TextView titleView;
		private TextView subtitleView;
		private ImageView thumbnailView;

		private Target callback;
		private String imageUrl;

		private WeakReference<SocialWeatherMapController> controllerRef;

		ClusterInfoWindowAdapter(SocialWeatherMapController controller) {

			controllerRef = new WeakReference<SocialWeatherMapController>(controller);

			// Needs the activity to still be reachable. bindMap checks this just before.
			LayoutInflater layoutInflater = ((Activity) controller.activityRef.get()).getLayoutInflater();
			view = layoutInflater.inflate(R.layout.mapinfo_socialweather_report_cluster, null);

			titleView = (TextView) view.findViewById(R.id.infoTitle);
			subtitleView = (TextView) view.findViewById(R.id.infoSubtitle);
			thumbnailView = (ImageView) view.findViewById(R.id.infoThumbnail);
		}

		@Override
		public View getInfoWindow(Marker marker) {

			// Returning null keeps the default window frame, and the map then calls
			// getInfoContents.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {

			SocialWeatherMapController controller = controllerRef.get();

			// Set desired text for cluster title and subtitle elements
			titleView.setText(String.format("%d Reports", controller.selectedCluster.getSize()));
			// For example, a cluster of 5 gives the title "5 Reports".
			final WeatherMapItem firstItem = controller.selectedCluster.getItems().iterator().next();
			subtitleView.setText(firstItem.getTemperature());

			// Check for cached thumbnail image
			imageUrl = firstItem.getThumbnailUrl();
			Bitmap cachedImage = controller.cache.get(imageUrl);
			if (cachedImage != null) {

				// Update thumbnail immediately
				thumbnailView.setImageBitmap(cachedImage);
			} else {

				// Download and update thumbnail when loaded
				loadThumbnail(marker, thumbnailView);
			}
			return view;
		}

		private void loadThumbnail(final Marker marker, final ImageView imageView) {

			// Create a callback for this load, holding its own marker and URL
			final String url = imageUrl;
			// Kept in a field so the target stays reachable while the download runs.
			callback = new Target() {

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

					if (imageView != null && bitmap != null) {

						controllerRef.get().cache.set(url, bitmap);

						imageView.setImageBitmap(bitmap);
						if (marker != null && marker.isInfoWindowShown()) {
							// Reopening the window makes the map request the contents again,
							// and this time the image is found in the cache.
							marker.showInfoWindow();
						}
					}
				}

				@Override
				public void onBitmapFailed(Drawable drawable) {}

				@Override
				public void onPrepareLoad(Drawable drawable) {}
			};

			// Create remote image load request
			Activity activity = controllerRef.get().activityRef.get();
			if (activity != null) {

				RequestCreator creator = Picasso.with(activity).load(imageUrl);
				int width = imageView.getWidth();
				int height = imageView.getHeight();
				// A view that is not laid out yet reports 0 width or height, so the size is passed
				// on only when both are positive.
				if (width > 0 && height > 0) {
					creator.resize(width, height);
				}

				creator.into(callback);
			}
		}
	}

	/**
	 * Builds a single report's info window from selectedItem: temperature as title, source name as
	 * subtitle, and the thumbnail. The view is inflated once and reused.
	 */
	private static class SingleReportInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private View view;
		private TextView titleView;
		private TextView subtitleView;
		private ImageView thumbnailView;

		private Target callback;
		private String imageUrl;
		private Map<String, String> urlCache;

		private WeakReference<SocialWeatherMapController> controllerRef;

		SingleReportInfoWindowAdapter(SocialWeatherMapController controller) {

			controllerRef = new WeakReference<SocialWeatherMapController>(controller);

			LayoutInflater layoutInflater = ((Activity) controller.activityRef.get()).getLayoutInflater();
			view = layoutInflater.inflate(R.layout.mapinfo_socialweather_report_cluster, null);

			titleView = (TextView) view.findViewById(R.id.infoTitle);
			subtitleView = (TextView) view.findViewById(R.id.infoSubtitle);
			thumbnailView = (ImageView) view.findViewById(R.id.infoThumbnail);

			urlCache = new HashMap<String, String>();
		}

		@Override
		public View getInfoWindow(Marker marker) {

			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {

			SocialWeatherMapController controller = controllerRef.get();

			// Set desired text for title and subtitle elements
			titleView.setText(controller.selectedItem.getTemperature());
			// selectedItem is set by the item click listener before the window opens.
			subtitleView.setText(controller.selectedItem.getSourceName());

			// Check for cached thumbnail image
			imageUrl = controller.selectedItem.getThumbnailUrl();
			Bitmap cachedImage = controller.cache.get(imageUrl);
			if (cachedImage != null) {

				// Update thumbnail immediately
				thumbnailView.setImageBitmap(cachedImage);
			} else {

				// Download and update thumbnail when loaded
				loadThumbnail(marker, thumbnailView);
			}
			return view;
		}

		private void loadThumbnail(final Marker marker, final ImageView imageView) {

			// Create a callback for this load, holding its own marker and URL
			final String url = imageUrl;
			callback = new Target() {

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

					if (imageView != null && bitmap != null) {

						// Add bitmap to cache
						controllerRef.get().cache.set(url, bitmap);

						imageView.setImageBitmap(bitmap);
						if (marker != null && marker.isInfoWindowShown()) {
							marker.showInfoWindow();
						}
					}
				}

				@Override
				public void onBitmapFailed(Drawable drawable) {}

				@Override
				public void onPrepareLoad(Drawable drawable) {}
			};

			// Create remote image load request
			Activity activity = controllerRef.get().activityRef.get();
			if (activity != null) {

				RequestCreator request = Picasso.with(activity).load(imageUrl);
				int width = imageView.getWidth();
				int height = imageView.getHeight();
				if (width > 0 && height > 0) {
					request.resize(width, height);
				}

				request.into(callback);
			}
		}
	}
}
