package com.dorravik.wemap.activity;

public class BaiduStreetScapeActivity extends BaseActivity {
}
