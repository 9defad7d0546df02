// Stand-in for the Baidu map SDK: BaiduMap, the map behind a MapView. It draws no tiles; it keeps in
// memory what the app puts on it (overlays, status, location layer) and calls the app's listeners.
// A run delivers a map click with performMapClick, or by tapping the MapView.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	/** Snapshot side in pixels while the view has not been laid out. */
	private static final int DEFAULT_SNAPSHOT_SIZE = 256;

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private OnMapClickListener onMapClickListener;

	BaiduMap(MapView view, MapStatus mapStatus) {
		this.view = view;
		this.mapStatus = mapStatus != null ? mapStatus : new MapStatus.Builder().build();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** What is on the map now, oldest first. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void clear() {
		overlays.clear();
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	/** Applies the update at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** A click on the map at point, as the user's tap would give it. Call on the main thread. */
	public void performMapClick(LatLng point) {
		// Only onMapClick is ever called here; the SDK also calls onMapPoiClick for taps on
		// labelled places, which this stub never does.
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	/** Calls back on the main thread with the map view drawn into a new bitmap. */
	public void snapshot(final SnapshotReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int width = view.getWidth() > 0 ? view.getWidth() : DEFAULT_SNAPSHOT_SIZE;
				int height = view.getHeight() > 0 ? view.getHeight() : DEFAULT_SNAPSHOT_SIZE;
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}
