package com.dorravik.wemap.activity;

public class MipcaActivityCapture extends BaseActivity {
}
