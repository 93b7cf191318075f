// Stand-in for Google Maps' MapView: a plain FrameLayout holding one GoogleMap; no tiles are drawn,
// the lifecycle calls do nothing. Its map is loaded once the view is first laid out.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private GoogleMap map;
	private boolean loaded;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!loaded) {
			loaded = true;
			getMap().loaded();
		}
	}

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}
}
