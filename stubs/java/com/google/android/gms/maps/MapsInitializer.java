// Stand-in for Google Play services' MapsInitializer: nothing to set up; answers 0 (success, Play services present).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static int initialize(Context context) {
		return 0;
	}
}
