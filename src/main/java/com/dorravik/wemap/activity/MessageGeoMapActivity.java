/*
 * Shows one message's location as a car marker on a Google Maps MapView, and fills an address
 * panel when the marker is tapped. onCreate reads the MessageBean from the "messageBean" intent
 * extra, sets up the map, and places the marker from the bean's "lon,lat" string after GpsCorrect
 * adjusts it. A marker click starts an address lookup through the MyGoogleCoder singleton and
 * shows a "loading..." placeholder. The resolved address comes back as an AddressEvent on the
 * EventBus and replaces the placeholder. Both snippet builders produce HTML with <br/> breaks, so
 * each display path passes their output through Html.fromHtml.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravik.wemap.bean.MessageBean;
import com.dorravik.wemap.event.AddressEvent;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.MyGoogleCoder;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class MessageGeoMapActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener {

	@ViewInject(id = R.id.actionbar_title)   TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action, click= "onClickAction") TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome" ) ImageView mBarHome;
	
	@ViewInject( id = R.id.device_address) TextView mAddress;
	@ViewInject( id = R.id.device_name) TextView mName;
	@ViewInject( id = R.id.map_action) LinearLayout mMapAction;
	@ViewInject( id = R.id.device_info, click= "onClickInfo") LinearLayout mDeiceInfo;
	@ViewInject( id = R.id.tv_street, click= "onClickStreet") TextView mStreet;
	@ViewInject( id = R.id.tv_navigation, click= "onClickNavigation") TextView mNavigation;
	@ViewInject( id = R.id.changeRly) RelativeLayout mChangeRly;
	
	private GoogleMap mMap;
	private MapView mMapView;
	private MessageBean msgBean = null;
	private LayoutInflater mLayoutInflater = null;
	private FinalBitmap mFinalBitmap = null; 
	private SimpleDateFormat dateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_geo_map);
		// Must run after setContentView, because the injector looks up the annotated ids in the
		// inflated layout; every ViewInject field is null until then.
		FinalActivity.initInjectedView(this);
		// showDeviceMarker, onMarkerClick and the event handler read msgBean without a check, so
		// the caller must put a MessageBean under "messageBean".
		msgBean = (MessageBean) getIntent().getSerializableExtra("messageBean");
		mLayoutInflater = LayoutInflater.from(this);
		mFinalBitmap = FinalBitmap.create(this);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		mStreet.setVisibility(View.GONE);
		mNavigation.setVisibility(View.GONE);
		mDeiceInfo.setVisibility(View.GONE);
		mName.setVisibility(View.GONE);
		
		// Paired with unregister in onDestroy; in between, every posted AddressEvent reaches
		// onEventMainThread.
		EventBus.getDefault().register(this);
		mBarTitle.setText(R.string.msg_map);
		// 获取地图
		mMapView = (MapView) this.findViewById(R.id.map);
		// 必须要写
		mMapView.onCreate(savedInstanceState);
		// getMap may return null, for example when Google Play services is unavailable, so all map
		// setup and the marker are skipped in that case.
		mMap = mMapView.getMap();
		if (mMap != null) {
			mMap.setOnMarkerClickListener(this);
			// 取消指南针
			mMap.getUiSettings().setCompassEnabled(false);
			// 禁止旋转
			mMap.getUiSettings().setRotateGesturesEnabled(false);
			// 取消自带的放大缩小按钮
			mMap.getUiSettings().setZoomControlsEnabled(false);
			// 显示设备图标
			showDeviceMarker();
		}
		
		googleCoder = MyGoogleCoder.getInstance();
		
		mChangeRly.setVisibility(View.GONE);
	}
	
	
	public void onClickHome(View v) {
		finish();
	}
	
	public void showDeviceMarker() {
		// The guard needs a comma after at least one character; for "113.95,22.54", lonLat[0] is
		// the longitude 113.95 and lonLat[1] the latitude 22.54, and non-numeric parts throw from
		// parseDouble.
		if (mMap != null && msgBean.lonlat !=null && !"".equals(msgBean.lonlat) &&msgBean.lonlat.indexOf(",")>0) {
			String[] lonLat = msgBean.lonlat.split(",");
			double lat = Double.parseDouble(lonLat[1]);
			double lon = Double.parseDouble(lonLat[0]);
			// google纠偏
			double[] lonLats = GpsCorrect.transform(lat, lon);
			LatLng latLng = new LatLng(lonLats[0], lonLats[1]);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.device_car);
			MarkerOptions markerOptions = new MarkerOptions()
					// 在地图上标出车的位置
					.position(latLng).icon(bitmap)
					.snippet(initSnippet(msgBean))
					;
			mMap.addMarker(markerOptions);
			// 移动到车的位置
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		}
	}
	
	//生成message地址
		public String initSnippet(MessageBean msgBean){
			// Called with the activity's msgBean when the marker is built, and a null bean yields
			// the loc_over string instead; the result joins message, address and date lines with
			// <br/>.
			String content = "";
			if(msgBean != null){
				StringBuffer contentBuffer = new StringBuffer();
				contentBuffer.append(getString(R.string.message) + msgBean.msg);
				contentBuffer.append("<br/>");
				contentBuffer.append(getString(R.string.address) + msgBean.addr);
				contentBuffer.append("<br/>");
				// An empty t drops the date line but keeps the trailing <br/>; any other value
				// must be epoch milliseconds in decimal digits, which are formatted with the
				// yyyy-MM-dd HH:mm pattern in the default time zone.
				if (!msgBean.t.equals(""))
					contentBuffer.append(getString(R.string.loc_date) + dateFormat.format(new Date(Long.parseLong(msgBean.t))));
				content = contentBuffer.toString();
			}else{
				content = getString(R.string.loc_over);
			}
			return content;
		
		}
	
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		private final View mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		
		public CustomInfoWindowAdapter() {
		}

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		private void render(Marker marker, View view) {
			marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			titleUi.setVisibility(View.GONE);
			
			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			if (snippet != null) {
				snippetUi.setText(Html.fromHtml(snippet));
			} else {
				snippetUi.setText("");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs each activity lifecycle call forwarded, as onCreate does above; these
		// overrides keep it in step.
		mMapView.onResume();
	}

	/**
	 * 在activity执行onPause时执行mMapView.onPause() ，实现地图生命周期管理
	 */
	@Override
	protected void onPause() {
		// The map is paused, and below destroyed, before the activity's own super call runs.
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
	 */
	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Shows the address panel, then asks for the address of the raw lonlat point, without the
		// GpsCorrect step used for the marker. The lookup finishes later, so the panel first shows
		// "loading..." and onEventMainThread overwrites it.
		mMapAction.setVisibility(View.VISIBLE);
		String[] lonlats = msgBean.lonlat.split(",");
		LatLng ptCenter = new LatLng(Double.parseDouble(lonlats[1]), Double.parseDouble(lonlats[0]));
		googleCoder.searchAddress(ptCenter);
		//生成addr地址
		showMapAction(initSnippet("loading...", msgBean));
		// Returning true consumes the click, so the map neither opens the marker's default info
		// window nor recentres on it.
		return true;
	}
	
	/**
	 * Unlike the one-argument overload, the address text comes from the caller rather than
	 * msgBean.addr, and msgBean must not be null.
	 */
	public String initSnippet(String address, MessageBean msgBean){
		StringBuffer contentBuffer = new StringBuffer();
		contentBuffer.append(getString(R.string.message) + msgBean.msg);
		contentBuffer.append("<br/>");
		contentBuffer.append(getString(R.string.address) + address);
		contentBuffer.append("<br/>");
		if (!msgBean.t.equals(""))
			contentBuffer.append(getString(R.string.loc_date) + dateFormat.format(new Date(Long.parseLong(msgBean.t))));
		return contentBuffer.toString();
	}
	
	public void  showMapAction(String address){
		// The text is HTML from initSnippet, so fromHtml turns each <br/> into a line break.
		mAddress.setText(Html.fromHtml(address));
	}
	
	public void onEventMainThread(AddressEvent event){ 
    	// EventBus calls this on the main thread, so it may set the view directly; it keeps
    	// msgBean's message and date and swaps in the looked-up address.
    	mAddress.setText(Html.fromHtml(initSnippet(event.address, msgBean)));
    }
}
