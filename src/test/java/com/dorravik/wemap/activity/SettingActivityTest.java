/*
 * Tests SettingActivity, reusing the row-opening and exit-capturing helpers from
 * TabSettingActivityTest. One test checks that each row starts its screen and that the map row
 * passes the map key and current value as extras. It also checks that the version row shows an
 * update dialog, and that confirming log-out exits with status 0, empties the stored id and keeps
 * the login name. The other test picks the other map in the chooser and saves it. It then checks
 * that both the settings screen and the GPS grid tab follow the new choice.
 */
package com.dorravik.wemap.activity;

import static com.dorravik.wemap.activity.TabSettingActivityTest.exitStatus;
import static com.dorravik.wemap.activity.TabSettingActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTestCase {

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void rowsOpenTheirScreensCheckTheVersionAndLogOut() throws Exception {
		logIn("test", "123456");
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		open(settings, R.id.modify_pwd_lyt, ModifyPasswordActivity.class);
		open(settings, R.id.about_yld_lyt, AboutActivity.class);
		SettingDataAdapterActivity maps = open(settings, R.id.tv_map_lyt, SettingDataAdapterActivity.class);
		assertEquals("type_map", maps.getIntent().getStringExtra("title_type"));
		assertEquals("map", maps.getIntent().getStringExtra("key"));
		assertEquals("Google Map", maps.getIntent().getStringExtra("value"));

		Dialog update = clickForDialog(settings.findViewById(R.id.verion_check_lyt));
		// The summary holds the update notes; TabSettingActivityTest checks the same text in full.
		assertTrue(text(update.findViewById(R.id.summary)).startsWith("Faster maps"));

		Dialog confirm = clickForDialog(settings.findViewById(R.id.logout_lyt));
		// exitStatus intercepts System.exit, so 0 means the app asked to exit with status 0 after
		// the confirm click.
		assertEquals(0, exitStatus(confirm.findViewById(R.id.confirm_btn)));
		assertEquals("", SPUtil.getDefault(settings).getId());
		assertEquals("test", SPUtil.getDefault(settings).getLoginName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void choosingTheOtherMapStoresItAndLaterScreensUseIt() throws Exception {
		logIn("test", "123456");
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		assertEquals("Google Map", text(settings.findViewById(R.id.tv_map_value)));
		SettingDataAdapterActivity maps = open(settings, R.id.tv_map_lyt, SettingDataAdapterActivity.class);
		assertEquals(maps.getString(R.string.map), text(maps.findViewById(R.id.actionbar_title)));
		ListView list = (ListView) maps.findViewById(R.id.list);
		// Rows are taken by position: row 0 is Baidu Map, and row 1 is Google Map, which is the
		// stored choice.
		RadioButton baidu = (RadioButton) list.getChildAt(0).findViewById(R.id.check_radio);
		RadioButton google = (RadioButton) list.getChildAt(1).findViewById(R.id.check_radio);
		assertEquals("Baidu Map", baidu.getText().toString());
		assertTrue(google.isChecked());
		baidu.performClick();
		// The action bar button saves the chosen map and closes the chooser.
		maps.findViewById(R.id.actionbar_action).performClick();
		assertTrue(maps.isFinishing());
		assertEquals("Baidu Map", SPUtil.getDefault(maps).getValue("map"));
		// The settings screen, still open behind the chooser, shows the new value without being
		// reopened.
		assertEquals("Baidu Map", text(settings.findViewById(R.id.tv_map_value)));

		MainGPSGridActivity grid = openTab(MainGPSGridActivity.class, R.id.main_tab_gps);
		// With Baidu chosen, the grid shows the Baidu map view and hides the other one.
		assertEquals(View.VISIBLE, grid.findViewById(R.id.baidumap).getVisibility());
		assertEquals(View.GONE, grid.findViewById(R.id.geomap).getVisibility());
	}
}
