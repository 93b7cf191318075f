/*
 * Tests the settings tab of the main screen against the test server and holds two helpers shared
 * with SettingActivityTest. open clicks a row and builds the activity from the recorded intent.
 * exitStatus runs a click under a SecurityManager that turns System.exit into an exception and
 * records the status. The tests cover checks on the password fields, the server-side password
 * change, and log-out with push stopped. They also cover the version check downloading a newer
 * build and offering it for install, and the device, wallet and about rows.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabSettingActivityTest extends ServerTestCase {

	private TabSettingActivity openSettings() {
		// Goes through the main tab bar, the way a user reaches the tab.
		return openTab(TabSettingActivity.class, R.id.main_tab_settings);
	}

	/** Clicks the row and starts the screen it opens. */
	static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
		from.findViewById(row).performClick();
		// The click only records the intent; the screen is built from it so it sees the same
		// extras, and a wrong target fails the class name check first.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Runs the click with System.exit stopped by a SecurityManager and returns the exit status (-1: none). */
	static int exitStatus(View button) {
		// A one-element array lets the anonymous SecurityManager write the status; -1 stays if no
		// exit is attempted.
		final int[] status = { -1 };
		SecurityManager old = System.getSecurityManager();
		// System.setSecurityManager is deprecated in recent Java releases and throws
		// UnsupportedOperationException unless the JVM is started to allow it, so this helper
		// depends on the JVM the tests run on.
		System.setSecurityManager(new SecurityManager() {
			// Granting every other permission keeps the rest of the click, and the restore in
			// finally, from being blocked; only exit is refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				// Throwing keeps System.exit from ending the test JVM. The exception unwinds out
				// of performClick and is caught below.
				throw new SecurityException("exit " + s);
			}
		});
		try {
			button.performClick();
		} catch (SecurityException e) {
			// the exit, stopped
		} finally {
			// Restoring the previous manager in finally removes the exit trap for later tests even
			// when the click fails in another way.
			System.setSecurityManager(old);
		}
		return status[0];
	}

	private void changePassword(ModifyPasswordActivity screen, String old, String password, String repeat) {
		// Resetting first makes getTextOfLatestToast report only the toast from this attempt.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.old_password)).setText(old);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		((EditText) screen.findViewById(R.id.password_)).setText(repeat);
		screen.findViewById(R.id.actionbar_action).performClick();
	}

	@Test
	public void modifyPasswordChecksTheFieldsAndChangesItOnTheServer() throws Exception {
		logIn("alice", "alice123");
		ModifyPasswordActivity screen = open(openSettings(), R.id.modify_pwd_lyt, ModifyPasswordActivity.class);
		// The three invalid attempts below must be rejected locally, so the request count taken
		// here must not change.
		int requests = server.getRequestCount();
		changePassword(screen, "", "new1", "new1");
		assertEquals(screen.getString(R.string.old_password_hint), ShadowToast.getTextOfLatestToast());
		changePassword(screen, "alice123", " ", "");
		assertEquals(screen.getString(R.string.new_password_hint), ShadowToast.getTextOfLatestToast());
		changePassword(screen, "alice123", "new1", "new2");
		assertEquals(screen.getString(R.string.repassword_hint), ShadowToast.getTextOfLatestToast());
		// A short pause gives any request sent by mistake time to reach the server before the
		// count is compared.
		Thread.sleep(200);
		assertEquals(requests, server.getRequestCount());

		// Valid fields now send a request, and the server rejects the wrong old password.
		changePassword(screen, "nope", "new1", "new1");
		assertEquals("old password wrong", nextToast());
		changePassword(screen, "alice123", "new1", "new1");
		assertEquals("Modify Pwd Success!", nextToast());

		// After the stored login is cleared, the old password must be refused at the login screen
		// and the new one accepted.
		SPUtil.getDefault(screen).clearLoginInfo();
		ShadowToast.reset();
		typeAndLogin("alice", "alice123");
		assertEquals("wrong password", nextToast());
		logIn("alice", "new1");
	}

	@Test
	public void logoutClearsTheLoginButItsNameStopsPushAndFinishes() throws Exception {
		logIn("test", "123456");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_tab_settings).performClick();
		// The tab's activity is built from the intent of main's current tab after the settings tab
		// was clicked.
		TabSettingActivity settings = Robolectric.buildActivity(TabSettingActivity.class, currentTab(main)).setup().get();
		Dialog confirm = clickForDialog(settings.findViewById(R.id.logout_lyt));
		assertEquals(settings.getString(R.string.is_logout), ((TextView) confirm.findViewById(R.id.summary)).getText().toString());
		assertEquals(0, exitStatus(confirm.findViewById(R.id.confirm_btn)));
		SPUtil sp = SPUtil.getDefault(settings);
		assertEquals("", sp.getId());
		assertEquals("", sp.getPassword());
		// Only the session is cleared: id and password become empty, while the login name is kept.
		assertEquals("test", sp.getLoginName());
		assertTrue(JPushInterface.isPushStopped(settings));
		// Both the main screen and the tab must be finishing.
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void versionCheckDownloadsANewerBuildAndInstallsIt() throws Exception {
		// The download goes to external storage, which must report mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("test", "123456");
		TabSettingActivity settings = openSettings();
		Dialog update = clickForDialog(settings.findViewById(R.id.verion_check_lyt));
		assertEquals("Faster maps\nFixes for the follow screen", ((TextView) update.findViewById(R.id.summary)).getText().toString());
		update.findViewById(R.id.confirm_btn).performClick();
		Intent install = nextStartedActivity(settings);
		// The build is saved as map/mapapp.apk under external storage, and the install intent must
		// point at that file.
		File apk = new File(Environment.getExternalStorageDirectory(), "map/mapapp.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The downloaded file's content must equal the stub file under stubs/server/tracker.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/tracker/mapapp.apk"))), new String(Files.readAllBytes(apk.toPath())));

		PackageInfo app = shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName());
		// Raising the installed versionCode to 2 makes the same check report that the app is the
		// latest version.
		app.versionCode = 2;
		Dialog latest = clickForDialog(settings.findViewById(R.id.verion_check_lyt));
		assertEquals(settings.getString(R.string.verion_is_latest), ((TextView) latest.findViewById(R.id.summary)).getText().toString());
	}

	@Test
	public void deviceRowWithoutDeviceToastsWalletAndAboutRowsOpenTheirScreens() throws Exception {
		// No account is logged in here, so no device is current and the device row only shows a
		// toast.
		TabSettingActivity settings = openSettings();
		settings.findViewById(R.id.device_info_lyt).performClick();
		assertEquals("请先添加设备！", ShadowToast.getTextOfLatestToast());

		WalletActivity wallet = open(settings, R.id.tv_wallet_lyt, WalletActivity.class);
		assertEquals(wallet.getString(R.string.wallet), ((TextView) wallet.findViewById(R.id.actionbar_title)).getText().toString());
		View payRow = wallet.findViewById(R.id.payLyt);
		// Choosing rd2 and then pay shows the pay row. Choosing rd5 hides it again (INVISIBLE, not
		// GONE) and unchecks rd2, so the radio buttons act as one group.
		wallet.findViewById(R.id.rd2).performClick();
		wallet.findViewById(R.id.pay).performClick();
		assertEquals(View.VISIBLE, payRow.getVisibility());
		wallet.findViewById(R.id.rd5).performClick();
		assertEquals(View.INVISIBLE, payRow.getVisibility());
		assertFalse(((RadioButton) wallet.findViewById(R.id.rd2)).isChecked());
		assertTrue(((RadioButton) wallet.findViewById(R.id.rd5)).isChecked());

		AboutActivity about = open(settings, R.id.about_yld_lyt, AboutActivity.class);
		assertEquals(about.getString(R.string.about_us), ((TextView) about.findViewById(R.id.actionbar_title)).getText().toString());
	}
}
