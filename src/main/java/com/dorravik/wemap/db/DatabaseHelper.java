/*
 * Opens and versions the local SQLite file wemap.db, which holds one table, DeviceInfo, keyed by
 * an autoincrement _id with every other column stored as text. The column-name constants are
 * shared with SQLDeviceImpl, which reads and writes the rows. When the stored schema version is
 * older than VERSION, onUpgrade drops the table and recreates it, discarding all cached device
 * rows.
 */
package com.dorravik.wemap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "wemap.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
	 * file; at 4, a database created at version 3 is wiped and rebuilt.
	 */
	private static final int VERSION = 4;
	// 定义保存设备信息的 表
	public static final String TABLE_DEVICE_INFO = "DeviceInfo";
	/**
	 * DeviceInfo 表中的字段
	 * 
	 */

	// _id 整型 主键 自增长
	public static final String COL_DEVICE_ID = "device_id";
	public static final String COL_ONLINE = "online";
	public static final String COL_NICK_NAME = "nick_name";
	public static final String COL_HEAD_ICON = "head_icon";
	public static final String COL_SIM_MOBILE = "sim_mobile";
	public static final String COL_IMEI = "imei";

	/**
	 * Columns from here to big_lamp hold a device's Status fields, and those from direct onward
	 * hold its Location fields; SQLDeviceImpl maps each one to the field of the same name.
	 */
	public static final String COL_TIME_ZONE = "time_zone";
	public static final String COL_TOP_SPEED = "top_speed";
	public static final String COL_POWER = "power";
	public static final String COL_POWER_SAVING = "power_saving";
	public static final String COL_ACC = "acc";
	public static final String COL_CALL_MONITOR = "call_monitor";
	public static final String COL_OVERSPEED_WARN = "overspeed_warn";
	public static final String COL_LOWPOWER_WARN = "lowpower_warn";
	public static final String COL_LOOP = "loop";
	public static final String COL_IS_DEFEND = "is_defend";
	public static final String COL_PET_LAMP = "pet_lamp";
	public static final String COL_DOOR_OPEN = "door_open";
	public static final String COL_BIG_LAMP = "big_lamp";
	public static final String COL_DIRECT = "direct";
	public static final String COL_TIME = "time";
	public static final String COL_LONLAT = "lonlat";
	public static final String COL_ADDRESS = "address";
	public static final String COL_SPEED = "speed";
	public static final String COL_LOCWAY = "loc_way";
	
	
	/**  创建表 DeviceInfo   */
	public static final String CREATE_TABLE="create table if not exists DeviceInfo (" +
			" _id Integer primary key autoincrement," +
			COL_DEVICE_ID+" text," +
			COL_ONLINE+" text," +
			COL_NICK_NAME+" text," +
			COL_HEAD_ICON+" text," +
			COL_SIM_MOBILE+" text," +
			COL_IMEI+" text," +
			COL_TIME_ZONE+" text," +
			COL_TOP_SPEED+" text," +
			COL_POWER+" text," +
			COL_POWER_SAVING+" text," +
			COL_ACC+" text," +
			COL_CALL_MONITOR+" text," +
			COL_OVERSPEED_WARN+" text," +
			COL_LOWPOWER_WARN+" text," +
			COL_LOOP+" text," +
			COL_IS_DEFEND+" text," +
			COL_PET_LAMP+" text," +
			COL_DOOR_OPEN+" text," +
			COL_BIG_LAMP+" text," +
			COL_DIRECT+" text," +
			COL_TIME+" text," +
			COL_LONLAT+" text," +
			COL_ADDRESS+" text," +
			COL_SPEED+" text," +
			COL_LOCWAY+" text)";
	
	
	/**
	 * A null CursorFactory selects the default cursor; the file is only created or opened on the
	 * first getWritableDatabase or getReadableDatabase call.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the same SQL text as CREATE_TABLE; "if not exists" makes a repeat call on an
		// existing table do nothing.
		db.execSQL("create table if not exists DeviceInfo (" +
				" _id Integer primary key autoincrement," +
				COL_DEVICE_ID+" text," +
				COL_ONLINE+" text," +
				COL_NICK_NAME+" text," +
				COL_HEAD_ICON+" text," +
				COL_SIM_MOBILE+" text," +
				COL_IMEI+" text," +
				COL_TIME_ZONE+" text," +
				COL_TOP_SPEED+" text," +
				COL_POWER+" text," +
				COL_POWER_SAVING+" text," +
				COL_ACC+" text," +
				COL_CALL_MONITOR+" text," +
				COL_OVERSPEED_WARN+" text," +
				COL_LOWPOWER_WARN+" text," +
				COL_LOOP+" text," +
				COL_IS_DEFEND+" text," +
				COL_PET_LAMP+" text," +
				COL_DOOR_OPEN+" text," +
				COL_BIG_LAMP+" text," +
				COL_DIRECT+" text," +
				COL_TIME+" text," +
				COL_LONLAT+" text," +
				COL_ADDRESS+" text," +
				COL_SPEED+" text," +
				COL_LOCWAY+" text)");
		Log.e("tag", "DatabaseHelper.onCreate运行");
		System.out.println("DatabaseHelper.onCreate运行");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping before onCreate lets the recreated table take the current column list; rows are
		// lost rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS "+ TABLE_DEVICE_INFO );
		Log.e("tag", "DatabaseHelper.onUpgrade运行");
		onCreate(db);
	}

}
