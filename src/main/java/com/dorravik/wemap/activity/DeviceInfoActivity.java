/*
 * Hosts three child activities (device detail, live follow and track) as pages of a ViewPager,
 * with three header labels that switch pages and a cursor image that slides under the selected
 * label. The follow page uses DeviceGeoFollowActivity when the "map" preference names the Google
 * map and DeviceFollowActivity otherwise. Each page change posts a FollowEvent, which is START
 * only for the follow page, so following runs only while that page is showing. The intent must
 * carry a "device" extra, and "index" picks the first page.
 */
package com.dorravik.wemap.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.adapter.MyPagerAdapter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.event.FollowEvent;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class DeviceInfoActivity extends ActivityGroup {

	private ImageView cursor;// 动画图片
	private int offset = 0;// 动画图片偏移量
	private List<View> listViews;// Tab页面列表

	SPUtil spUtil;
	private int bmpW;
	private int currIndex = 0;// 当前页卡编号
	String loginId = "";
	private DeviceBean deviceBean = null;
	@ViewInject(id = R.id.device_id)
	EditText mDeviceId;
	@ViewInject(id = R.id.device_pwd)
	EditText mDevicePwd;

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action)
	TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	String mapType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_device_info);
		super.onCreate(savedInstanceState);
		((App) getApplication()).addActivityToList(this);
		spUtil = SPUtil.getDefault(this);
		mapType = spUtil.getValue("map");
		loginId = spUtil.getId();
		FinalActivity.initInjectedView(this);
		// Required, because the title line below dereferences it.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra("device");
		mBarTitle.setText(deviceBean.nick_name + getString(R.string.device_detail));
		InitTextView();
		// Must run before InitViewPager, because the page-change listener created there computes
		// its positions from offset and bmpW.
		InitImageView();
		InitViewPager();
		// Initial page comes from the "index" extra, 0 when absent.
		int page = getIntent().getIntExtra("index", 0);
		mPager.setCurrentItem(page);
	}

	private TextView t1, t2, t3;
	private ViewPager mPager;// 页卡内容
	private ArrayList<View> viewList;// Tab页面列表

	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.txt_device_detail);
		t2 = (TextView) findViewById(R.id.txt_device_follow);
		t3 = (TextView) findViewById(R.id.txt_device_track);

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));

	}

	/**
	 * 初始化ViewPager
	 * 
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		viewList = new ArrayList<View>();
		Bundle bd = new Bundle();
		bd.putSerializable("device", deviceBean);
		Intent intent1 = new Intent(this, DeviceDetailActivity.class);
		Intent intent2;
		// Both the English and the Chinese label of the Google map choice select the Google map
		// follow page.
		if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType)) {
			intent2 = new Intent(this, DeviceGeoFollowActivity.class);
		} else {
			intent2 = new Intent(this, DeviceFollowActivity.class);
		}
		Intent intent3 = new Intent(this, DeviceTrackTabActivity.class);
		intent1.putExtra("device", deviceBean);
		intent2.putExtra("device", deviceBean);
		intent3.putExtra("device", deviceBean);
		// Each child is started under a fixed id by the local activity manager, and its decor view
		// becomes a page, in the order detail, follow, track.
		View view1 = getLocalActivityManager()
				.startActivity("activity01", intent1).getDecorView();
		View view2 = getLocalActivityManager()
				.startActivity("activity02", intent2).getDecorView();
		View view3 = getLocalActivityManager()
				.startActivity("activity03", intent3).getDecorView();
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		mPager.setAdapter(new MyPagerAdapter(viewList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化图片偏移
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.v_line)
				.getWidth();// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centers the cursor in the first third of the screen; with a width of 1080 and an image
		// 60 px wide, offset is (360 - 60) / 2 = 150.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置

	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between neighbouring tab positions: with the numbers above, 150 * 2 + 60 = 360,
		 * so the third tab is at two = 720. Computed once, when the listener is created.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			FollowEvent event = new FollowEvent();
			event.state = FollowEvent.STATE.FOLLOW_STOP;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				event.state = FollowEvent.STATE.FOLLOW_START;
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}

			EventBus.getDefault().post(event);
			// currIndex is updated only after the animation is chosen, since the start position
			// depends on the previous page.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int entryPosition, float x, int y) {
		}

		@Override
		public void onPageScrollStateChanged(int entryPosition) {
		}

	}

	public void onClickHome(View v) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
