/*
 * Shows storm reports as clustered markers on a Google Map, where nearby reports merge into one
 * marker that uses its first report's icon. bindMap creates the ClusterManager on the map's shared
 * MarkerManager and wires the renderer, the click listeners and one info window adapter for each
 * marker collection. setReports, clearReports, handleCameraIdle and onInfoWindowClick do nothing
 * until bindMap has built the cluster manager. A marker click stores the tapped cluster or report
 * in a field, and the matching info window adapter reads that field when the map asks for the
 * window's contents, so the click must come before the window is drawn.
 */
package com.valteno.android.whitelabel.fragments.map.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.location.maps.stormreport.StormReport;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.ImageUtils;
import com.valteno.android.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class StormReportMapController {

	/**
	 * Map that storm reports will be displayed on.
	 */
	private WeakReference<GoogleMap> mapRef;

	/**
	 * Clustering manager that collects nearby storm report items together.
	 */
	private ClusterManager<StormReport> clusterManager;

	/**
	 * Currently selected item reported by the {@link ClusterManager}.
	 */
	private StormReport selectedItem;

	/**
	 * Custom cluster renderer for storm reports.
	 */
	private StormClusterRenderer renderer;

	/**
	 * Requesting Activity used for info layout/view creation.  Should be stored as a WeakReference
	 * to ensure it's not leaking.
	 */
	private WeakReference<Activity> activityRef;

	/**
	 * Cluster of storm reports at a given point on the map.
	 */
	private Cluster<StormReport> selectedCluster;

	/**
	 * Creates a new instance of StormReportMapController.
	 */
	public StormReportMapController(Activity activity) {

		// Held weakly so the controller does not keep the Activity alive; each info window
		// adapter's constructor later calls activityRef.get() to get its layout inflater.
		activityRef = new WeakReference<Activity>(activity);
	}

	// 
	// Public Methods.
	// 

	public void bindMap(GoogleMap map, MarkerManager markerManager) {

		// Stored before initClusterManager runs because the StormClusterRenderer constructor reads
		// controller.mapRef.
		mapRef = new WeakReference<GoogleMap>(map);

		Context context;
		// If the Activity has already been released, no cluster manager is built, and every method
		// that checks clusterManager for null stays a no-op.
		if ((context = activityRef.get()) != null) {

			initClusterManager(map, context, markerManager);
		}
	}

	//
	// Private Methods.
	//

	private void initClusterManager(GoogleMap map, Context context, MarkerManager markerManager) {

		// clusterManager must be set before the renderer is built on the next line, since the
		// renderer's constructor passes controller.clusterManager to its superclass.
		clusterManager = new ClusterManager<StormReport>(context, map, markerManager);
		renderer = new StormClusterRenderer(this);

		clusterManager.setRenderer(renderer);
		// The map's one info window adapter is the marker manager that the map's cluster managers
		// share. It hands cluster and single-report markers to their own adapters.
		clusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new StormClusterInfoWindowAdapter(this));
		// Both adapter constructors cast and use activityRef.get() directly; this is only reached
		// after bindMap has found the Activity still alive.
		clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new SingleStormReportInfoWindowAdapter(this));

		// Register handlers for marker events
		registerMarkerListeners(map);
	}

	private void registerMarkerListeners(GoogleMap map) {

		// Store the currently selected item
		clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<StormReport>() {

			@Override
			public boolean onClusterClick(Cluster<StormReport> cluster) {

				selectedCluster = cluster;
				// Returning false leaves the click unconsumed, so the map goes on to its default
				// handling, which opens the marker's info window; StormClusterInfoWindowAdapter
				// then reads the cluster stored here.
				return false;
			}
		});
		clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<StormReport>() {

			@Override
			public boolean onClusterItemClick(StormReport item) {

				// Stored for SingleStormReportInfoWindowAdapter, which reads it when the single
				// report's info window is built.
				selectedItem = item;
				return false;
			}
		});
	}

	// 
	// Event Handlers.
	// 

	public void handleCameraIdle(CameraPosition position) {

		if (clusterManager != null) {
			// Lets the cluster manager recluster for the new camera position, so zooming in can
			// split a cluster into separate markers.
			clusterManager.onCameraIdle();
		}
	}

	// 
	// Public Methods.
	// 

	public void setReports(ArrayList<StormReport> stormReports) {

		if (stormReports != null && clusterManager != null) {

			// Clearing first makes each call replace the shown reports rather than add to them.
			clearReports();

			clusterManager.addItems(stormReports);
			// Recomputes the clusters for the new items and redraws their markers.
			clusterManager.cluster();      
		}
	}

	public void clearReports() {

		if (clusterManager != null) {

			// clearItems drops the reports the clusters are built from; the two clear calls below
			// also remove the single and cluster markers already on the map.
			clusterManager.clearItems();
			clusterManager.getMarkerCollection().clear();
			clusterManager.getClusterMarkerCollection().clear();
		}
	}

	/**
	 * Returns the Cluster for a cluster marker, otherwise the single StormReport. Returns
	 * null when the renderer knows neither.
	 */
	public Object getMarkerData(Marker marker) {

		// A marker drawn for a cluster of three reports returns its Cluster here; a single-report
		// marker returns null, so the lookup falls through to getClusterItem, which returns the
		// StormReport.
		Object data = renderer.getCluster(marker);
		if (data == null) {

			// Not a cluster marker, look up a single item
			data = renderer.getClusterItem(marker);
		}

		return data;
	}

	public void onInfoWindowClick(Marker marker) {

		if (clusterManager != null) {

			clusterManager.onInfoWindowClick(marker);
		}
	}

	//
	// Private Classes.
	//

	/**
	 * Renders map cluster markers depending on the number of items that cluster represents (=1 or >1)
	 */
	private static class StormClusterRenderer extends DefaultClusterRenderer<StormReport> {

		private Paint bitmapPaint;
		private Paint fillPaint;
		private Paint strokePaint;

		private float size;
		private Bitmap bitmap;
		private Canvas canvas;
		private RectF bounds;

		public StormClusterRenderer(StormReportMapController controller) {

			// Reads the controller's map and cluster manager, so it may only be built after both
			// are assigned.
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

			bitmap = ImageUtils.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
			// If createBitmap returns null, canvas stays null.
			if (bitmap != null) {
				canvas = new Canvas(bitmap);
			}
		}

		@Override
		protected void onBeforeClusterItemRendered(StormReport item, MarkerOptions markerOptions) {

			// Each report supplies its own icon; when it gives null, the renderer's default marker
			// icon is left in place.
			BitmapDescriptor iconDrawable = item.getMarkerIcon();
			if (iconDrawable != null) {
				markerOptions.icon(iconDrawable);
			}
		}

		@Override
		protected void onBeforeClusterRendered(Cluster<StormReport> cluster, MarkerOptions markerOptions) {

			// A cluster takes the icon of whichever report its item collection yields first.
			StormReport item = (StormReport) cluster.getItems().iterator().next();
			BitmapDescriptor iconDrawable = item.getMarkerIcon();
			if (iconDrawable != null) {
				markerOptions.icon(iconDrawable);
			}
		}

		@Override
		protected boolean shouldRenderAsCluster(Cluster cluster) {

			// A group of one report is drawn as that report's own marker, and two or more as a
			// cluster marker: a size of 1 gives false, a size of 2 gives true.
			return cluster.getSize() > 1;
		}
	}

	private static class StormClusterInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private View view;
		private TextView titleView;
		private TextView subtitleView;
		private ImageView thumbnailView;

		private WeakReference<StormReportMapController> controllerRef;

		StormClusterInfoWindowAdapter(StormReportMapController controller) {

			controllerRef = new WeakReference<StormReportMapController>(controller);

			LayoutInflater layoutInflater = ((Activity) controller.activityRef.get()).getLayoutInflater();
			view = layoutInflater.inflate(R.layout.mapinfo_storm_report_cluster, null);

			titleView = (TextView) view.findViewById(R.id.infoTitle);
			subtitleView = (TextView) view.findViewById(R.id.infoSubtitle);
			thumbnailView = (ImageView) view.findViewById(R.id.infoThumbnail);
		}

		@Override
		public View getInfoWindow(Marker marker) {

			// Returning null makes the map keep its default window frame and call getInfoContents
			// for the inner view.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {

			// selectedCluster is the one stored by the cluster click listener just before the map
			// asks for this window.
			StormReportMapController controller = controllerRef.get();

			// Set desired text for cluster title and subtitle elements
			titleView.setText(String.format("%d Reports", controller.selectedCluster.getSize()));
			final StormReport firstItem = controller.selectedCluster.getItems().iterator().next();
			// Only the first report's title is shown, matching the cluster marker, which also uses
			// the first report's icon.
			subtitleView.setText(firstItem.getTitle());

			return view;
		}
	}

	private static class SingleStormReportInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private View view;
		private TextView titleView;
		private TextView subtitleView;

		private Map<String, String> dateTagMap;
		private DateFormatter dateFormatter;

		private WeakReference<StormReportMapController> controllerRef;

		SingleStormReportInfoWindowAdapter(StormReportMapController controller) {

			controllerRef = new WeakReference<StormReportMapController>(controller);

			dateTagMap = new HashMap<String, String>();

			LayoutInflater layoutInflater = ((Activity) controller.activityRef.get()).getLayoutInflater();
			view = layoutInflater.inflate(R.layout.mapinfo_storm_report_single, null);

			titleView = (TextView) view.findViewById(R.id.infoTitle);
			subtitleView = (TextView) view.findViewById(R.id.infoSubtitle);

			dateFormatter = new DateFormatter("M/d/yy, h:mm a");
		}

		@Override
		public View getInfoWindow(Marker marker) {

			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {

			// selectedItem is the report stored by the item click listener for the marker whose
			// window is being built.
			StormReportMapController controller = controllerRef.get();

			// Set desired text for title and subtitle elements
			titleView.setText(controller.selectedItem.getTitle());

			WDTDate date = controller.selectedItem.getDate();
			// The subtitle is the report's date, formatted with the pattern set in the
			// constructor.
			subtitleView.setText(dateFormatter.format(date));

			return view;
		}
	}
}
