/*
 * Lets the user pick how a fence alarm is received (one of three radio types plus a free-text
 * value), an interval (one of four) and a count (one of three). The screen starts from indices
 * passed in the intent. Each choice is kept as an index into parallel arrays of values and view
 * ids. A click on a row changes an index, and refreshChecks redraws the checkboxes from it. Save
 * posts the indices and the text as a FenceRecEvent on the default EventBus and closes the screen;
 * Home closes it without posting.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorravik.wemap.event.FenceRecEvent;
import com.dorravik.wemapnew_mtc.R;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/** 接收报警信息设置: how (SMS, e-mail, phone call), how often and how many times a fence alarm is sent. */
public class FenceRecTipActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;
	@ViewInject(id = R.id.group1)
	RadioGroup mRecType;
	@ViewInject(id = R.id.text)
	EditText mRecTypeValue;

	/**
	 * Values shown on the interval rows; only the chosen index leaves this screen, never the value
	 * itself.
	 */
	private int[] rec_Space = { 5, 10, 15, 30 };
	private int[] rec_Max = { 1, 2, 3 };
	/**
	 * Index i in each id array refers to the same choice as index i in rec_Space or rec_Max. The
	 * arrays must keep equal lengths: 3 types, 4 intervals, 3 counts.
	 */
	private int[] typeIds = { R.id.rd1, R.id.rd2, R.id.rd3 };
	private int[] spaceViews = { R.id.rec_space_view1, R.id.rec_space_view2, R.id.rec_space_view3, R.id.rec_space_view4 };
	private int[] spaceTimes = { R.id.rec_space_time1, R.id.rec_space_time2, R.id.rec_space_time3, R.id.rec_space_time4 };
	private int[] spaceChecks = { R.id.rec_space_chcked1, R.id.rec_space_chcked2, R.id.rec_space_chcked3, R.id.rec_space_chcked4 };
	private int[] maxViews = { R.id.rec_max_view1, R.id.rec_max_view2, R.id.rec_max_view3 };
	private int[] maxTimes = { R.id.rec_max_time1, R.id.rec_max_time2, R.id.rec_max_time3 };
	private int[] maxChecks = { R.id.rec_max_chcked1, R.id.rec_max_chcked2, R.id.rec_max_chcked3 };

	/**
	 * Current interval index into rec_Space; it is replaced by the intent extra in onCreate and by
	 * row clicks.
	 */
	private int rec_SpaceIndex = 0;
	private int rec_MaxIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fence_rec_layout);
		FinalActivity.initInjectedView(this);

		mBarTitle.setText(R.string.fence_rec_tip);
		mBarAction.setText(R.string.save);
		// The extra must be 0..2, or typeIds throws ArrayIndexOutOfBoundsException; a missing
		// extra selects the first type.
		mRecType.check(typeIds[getIntent().getIntExtra("rec_type_index", 0)]);
		rec_SpaceIndex = getIntent().getIntExtra("rec_space_index", 0);
		rec_MaxIndex = getIntent().getIntExtra("rec_max_index", 0);

		// Labels are built as value plus unit string, so 15 becomes "15" followed by the minutes
		// text. Each row listens with this activity's onClick.
		for (int i = 0; i < rec_Space.length; i++) {
			((TextView) findViewById(spaceTimes[i])).setText(rec_Space[i] + getString(R.string.date_min));
			findViewById(spaceViews[i]).setOnClickListener(this);
		}
		for (int i = 0; i < rec_Max.length; i++) {
			((TextView) findViewById(maxTimes[i])).setText(rec_Max[i] + getString(R.string.fence_rec_count));
			findViewById(maxViews[i]).setOnClickListener(this);
		}
		refreshChecks();
	}

	/**
	 * Keeps exactly one checkbox per group checked, the one whose position equals the stored
	 * index. An index beyond the group leaves all of them unchecked.
	 */
	private void refreshChecks() {
		for (int i = 0; i < spaceChecks.length; i++) {
			((CheckBox) findViewById(spaceChecks[i])).setChecked(i == rec_SpaceIndex);
		}
		for (int i = 0; i < maxChecks.length; i++) {
			((CheckBox) findViewById(maxChecks[i])).setChecked(i == rec_MaxIndex);
		}
	}

	@Override
	public void onClick(View v) {
		// A view id matches at most one row, so a click changes at most one of the two indices and
		// leaves the other as it was.
		for (int i = 0; i < spaceViews.length; i++) {
			if (v.getId() == spaceViews[i])
				rec_SpaceIndex = i;
		}
		for (int i = 0; i < maxViews.length; i++) {
			if (v.getId() == maxViews[i])
				rec_MaxIndex = i;
		}
		refreshChecks();
	}

	public void onClickHome(View v) {
		finish();
	}

	/**
	 * If no radio button is checked, no loop pass matches, and rec_typeIndex keeps the event's own
	 * initial value.
	 */
	public void onClickAction(View v) {
		FenceRecEvent event = new FenceRecEvent();
		for (int i = 0; i < typeIds.length; i++) {
			if (mRecType.getCheckedRadioButtonId() == typeIds[i])
				event.rec_typeIndex = i;
		}
		// The text is sent as typed, with no check against the chosen type.
		event.recTypeValue = mRecTypeValue.getText().toString();
		event.rec_SpaceIndex = rec_SpaceIndex;
		event.rec_MaxIndex = rec_MaxIndex;
		// The post comes before finish so subscribers get the choice while this screen still
		// exists. Nothing is stored here.
		EventBus.getDefault().post(event);
		finish();
	}
}
