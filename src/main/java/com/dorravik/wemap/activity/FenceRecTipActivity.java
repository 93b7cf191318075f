package com.dorravik.wemap.activity;

public class FenceRecTipActivity extends BaseActivity {
}
