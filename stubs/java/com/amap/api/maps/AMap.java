// Stand-in for the AMap map SDK's AMap (not served by any registry): draws nothing, keeps what is added and the camera.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final SupportMapFragment fragment;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	// The stand-in's starting camera.
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);

	private OnMapClickListener mapClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapTouchListener mapTouchListener;
	private LocationSource locationSource;
	private MyLocationStyle myLocationStyle;
	private boolean myLocationEnabled;
	private int myLocationType;
	private float myLocationRotateAngle;
	private Location myLocation;
	private boolean mapTextShown = true;
	private int mapTextZIndex;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	// Touch state of the map view.
	private float lastX;
	private float lastY;
	private float downX;
	private float downY;
	private boolean dragging;

	AMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * This setter and those for the style, the location type, the map text and its z-index only
	 * keep their value: nothing in this class reads those fields back, while the real map draws
	 * the own-position marker and its labels by them.
	 */
	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
		if (myLocationEnabled && source != null) {
			source.activate(myLocationListener);
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	// Enabling the own-position layer activates the location source, which then feeds the map its position.
	public void setMyLocationEnabled(boolean enabled) {
		boolean wasEnabled = myLocationEnabled;
		myLocationEnabled = enabled;
		if (locationSource != null && enabled != wasEnabled) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void showMapText(boolean show) {
		mapTextShown = show;
	}

	public void setMapTextZIndex(int zIndex) {
		mapTextZIndex = zIndex;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	// What is on the map, for a test to read.
	public List<Polygon> getPolygons() {
		return polygons;
	}

	public Location getMyLocation() {
		return myLocation;
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(options, polylines);
	}

	public Polygon addPolygon(PolygonOptions options) {
		return new Polygon(options, polygons);
	}

	public Projection getProjection() {
		View view = fragment.getView();
		return new Projection(camera, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
	}

	// The camera changes at once; the camera listeners hear on the main looper, after the call returns.
	public void moveCamera(CameraUpdate update) {
		changeCamera(update, null);
	}

	// Nothing is drawn, so the camera is at the new place at once; the callback follows on the main looper.
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		changeCamera(update, callback);
	}

	private void changeCamera(CameraUpdate update, final CancelableCallback callback) {
		camera = update.apply(camera);
		final CameraPosition position = camera;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(position);
					cameraChangeListener.onCameraChangeFinish(position);
				}
				// onCancel is never called, since no camera change here can be interrupted, while
				// the real map cancels a running animation when a new camera change starts.
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	// A tap on the map view is a map click at the tapped point; a drag pans the camera with the finger.
	boolean onViewTouch(View view, MotionEvent event) {
		if (mapTouchListener != null) {
			mapTouchListener.onTouch(event);
		}
		float x = event.getX();
		float y = event.getY();
		// Only one-finger taps and drags are handled here; pinch zoom and rotation, which the real
		// map view takes, fall to the default case and leave the camera as it is.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
				dragging = true;
			}
			if (dragging) {
				LatLng target = getProjection().fromScreen(view.getWidth() / 2.0 + lastX - x, view.getHeight() / 2.0 + lastY - y);
				camera = new CameraPosition(target, camera.zoom);
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(camera);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChangeFinish(camera);
				}
			} else if (mapClickListener != null) {
				mapClickListener.onMapClick(getProjection().fromScreen(x, y));
			}
			break;
		default:
			break;
		}
		lastX = x;
		lastY = y;
		return true;
	}
}
