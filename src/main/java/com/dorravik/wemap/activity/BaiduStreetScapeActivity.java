/*
 * Shows the street-view panorama at a device's position. The device comes in the intent with its
 * position as a "longitude,latitude" string. That position is converted from GPS coordinates to
 * Baidu's and handed to the panorama view. The view's resume, pause and destroy calls follow the
 * activity's lifecycle.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemapnew_mtc.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 设备街景
 */
public class BaiduStreetScapeActivity extends BaseActivity {

	@ViewInject(id = R.id.panorama)
	PanoramaView mPanoramaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全景引擎须在setContentView之前初始化
		((App) getApplication()).initEngineManager(this);
		setContentView(R.layout.activity_streetscape);
		FinalActivity.initInjectedView(this);
		DeviceBean deviceBean = (DeviceBean) getIntent().getSerializableExtra("device");
		// The first field is longitude: "116.40,39.91" gives lonlat[0] = 116.40 and lonlat[1] =
		// 39.91. LatLng wants latitude first, so the indices are swapped below.
		String[] lonlat = deviceBean.location.lonlat.split(",");
		LatLng bdLatLng = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
				.coord(new LatLng(Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0]))).convert();
		// setPanorama takes longitude before latitude, the reverse of LatLng's constructor.
		mPanoramaView.setPanorama(bdLatLng.longitude, bdLatLng.latitude);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPanoramaView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPanoramaView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The panorama is destroyed before the activity's own teardown runs.
		mPanoramaView.destroy();
		super.onDestroy();
	}
}
