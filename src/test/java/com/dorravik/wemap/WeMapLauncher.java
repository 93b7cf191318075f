/*
 * Runs as a JUnit test that brings the app up under Robolectric against the local tracker server
 * set up by ServerTestCase and renders the login screen to a PNG. When an account is given as a
 * system property, it also logs in and prints the loaded device count, the current device's nick
 * name and the next screen's class.
 */
package com.dorravik.wemap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.dorravik.wemap.activity.LoginActivity;
import com.dorravik.wemapnew_mtc.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts WeMap: the tracker server stand-in, App and the launcher LoginActivity; saves target/login.png.
 * mvn -q test -Dtest=WeMapLauncher [-Dwemap.account=test -Dwemap.password=123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeMapLauncher extends ServerTestCase {

	@Test
	public void start() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		save(login, "target/login.png");
		// Without wemap.account only the screenshot is taken; a missing wemap.password defaults to
		// empty.
		String account = System.getProperty("wemap.account");
		if (account != null) {
			((EditText) login.findViewById(R.id.user_name)).setText(account);
			((EditText) login.findViewById(R.id.password)).setText(System.getProperty("wemap.password", ""));
			login.findViewById(R.id.login).performClick();
			// Waits, up to idleUntil's ten seconds, for LoginActivity to start its next screen, by
			// which point App's device list is filled.
			Intent next = nextStartedActivity(login);
			System.out.println("logged in as " + account + ": " + App.deviceList.size() + " devices, current "
					+ (App.curDevice == null ? "none" : App.curDevice.nick_name) + "; next screen " + next.getComponent().getClassName());
		}
	}

	private void save(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size; NATIVE graphics mode makes draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must already
		// exist.
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + path);
	}
}
