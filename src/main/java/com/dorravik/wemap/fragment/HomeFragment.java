/*
 * Shows a static home screen: it inflates its layout, injects the title view with afinal and sets
 * the title text, loading no data.
 */
package com.dorravik.wemap.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravik.wemapnew_mtc.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HomeFragment extends BaseFragment{

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	
	View rootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.activity_home1,container, false);
		FinalActivity.initInjectedView(this, rootView);
		mBarTitle.setText(R.string.tab_home1);
		
		return rootView;
	}

	

	/**
	 * Only defers to the base class.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
}
