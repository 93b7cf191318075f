// Stand-in for Google Maps' GoogleMap: keeps the markers, polylines, circles, map type, listeners and camera
// the app gives it and hands them back; nothing is drawn. As a real map does, it calls onMapLoaded once its
// view is laid out and the camera change listener after each move of the camera once loaded; taps are a
// test's to make through the listeners it hands back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng target = new LatLng(0, 0);
	private float zoom = MIN_ZOOM;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMapLoadedCallback onMapLoadedCallback;
	private InfoWindowAdapter infoWindowAdapter;
	private boolean loaded;
	private boolean moved;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		circles.clear();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		float z = Float.isNaN(update.zoom) ? zoom : update.zoom;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z + update.zoomBy));
		moved = true;
		if (loaded) {
			changed();
		}
	}

	// a move before the view is laid out reaches the listener once the map is loaded
	private void changed() {
		moved = false;
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(getCameraPosition());
		}
	}

	void loaded() {
		loaded = true;
		if (moved) {
			changed();
		}
		if (onMapLoadedCallback != null) {
			onMapLoadedCallback.onMapLoaded();
		}
	}

	/**
	 * Google's GoogleMap has no way to list its markers. This getter, getPolylines, getCircles and
	 * the listener getters exist only here, so tests can read back what the app added.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public List<Circle> getCircles() {
		return circles;
	}

	public int getMapType() {
		return mapType;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	/**
	 * Always 21 here; Google's map gives a maximum that can vary with the camera position and the
	 * map type.
	 */
	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}
}
