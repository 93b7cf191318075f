/*
 * Checks the rows SosAdapter builds. First comes a title row for bound numbers and one row per
 * number in the '|'-separated family_num. Then come a title row for SOS numbers and the SOS number
 * itself. Each row's text is read from tv_device_name of a newly created view.
 */
package com.dorravik.wemap.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.bean.FamilyBean;
import com.dorravik.wemap.bean.SosBean;
import com.dorravik.wemapnew_mtc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SosAdapterTest extends ServerTestCase {

	@Test
	public void rowsShowTheFamilyThenTheSosNumbersUnderTheirTitles() {
		Context context = RuntimeEnvironment.getApplication();
		FamilyBean family = new FamilyBean();
		// Two numbers split on '|' give two rows, so with one SOS number the adapter has 1 + 2 + 1
		// + 1 = 5 rows.
		family.family_num = "13800000001|13800000002";
		SosBean sos = new SosBean();
		sos.sos_num = "110";
		SosAdapter adapter = new SosAdapter(context);
		adapter.setFamilyData(family);
		adapter.setSosData(sos);
		String[] rows = { context.getString(R.string.num_bind), "13800000001", "13800000002", context.getString(R.string.sos_number), "110" };
		assertEquals(rows.length, adapter.getCount());
		for (int i = 0; i < rows.length; i++) {
			// Passing null for convertView and parent makes every call create a new row view.
			TextView name = (TextView) adapter.getView(i, null, null).findViewById(R.id.tv_device_name);
			assertEquals(rows[i], name.getText().toString());
		}
	}
}
