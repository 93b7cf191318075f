/*
 * Reads and writes the DeviceInfo table through one DatabaseHelper, flattening each DeviceBean
 * together with its Status and Location sub-objects into a single row and rebuilding them on read.
 * Each write method opens the writable database, runs its statement inside a transaction and
 * closes the database in finally, so no connection is held between calls; the read method opens
 * the readable database and closes it the same way. initDevices replaces the whole table in one
 * transaction, while add, updata and delete touch single rows matched by device_id.
 */
package com.dorravik.wemap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.Location;
import com.dorravik.wemap.bean.Status;

import java.util.ArrayList;

public class SQLDeviceImpl {

	/**
	 * Built from the application context, so this helper does not keep a reference to an Activity
	 * passed in by a caller.
	 */
	private DatabaseHelper databaseHelper;
	/**
	 * Lazily created by getInstance and kept in a static field; the constructor is public, so
	 * other instances can still be made directly.
	 */
	private static SQLDeviceImpl sqlDeviceImpl = null;
	
	/**
	 * 单例模式创建对象
	 * @param context
	 * @return
	 */
	public static SQLDeviceImpl getInstance(Context context){
		// The first call creates the instance; later calls return it and ignore their context
		// argument.
		if(sqlDeviceImpl==null){
			sqlDeviceImpl = new SQLDeviceImpl(context);
		}
		return sqlDeviceImpl;
	}
	
	public SQLDeviceImpl(Context context){
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}
	
	/**
	 * 清除表中的数据
	 * @return
	 */
	public long clear(){
		// Stays -1 if the delete throws; otherwise it becomes the count of deleted rows.
		long flag = -1;
		// 获得写权限
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		sqLiteDatabase.beginTransaction();

		// The where clause 1=1 matches every row, so the returned count is the number of devices
		// removed, e.g. 3 for a table holding three devices.
		try {
			// 执行删除
			flag = sqLiteDatabase.delete(DatabaseHelper.TABLE_DEVICE_INFO, " 1=1 ", null);
			// Marks the transaction to commit; without this call, endTransaction in finally rolls
			// the delete back.
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("tag", "清空设备表异常", e);
		} finally {
			if (sqLiteDatabase != null) {
				// endTransaction is only called while a transaction is open; the database is then
				// closed, and the next getWritableDatabase call reopens it.
				if (sqLiteDatabase.inTransaction()) {
					sqLiteDatabase.endTransaction();
				} 
				if (sqLiteDatabase.isOpen()) {
					sqLiteDatabase.close();
				}
			}
		}
		return flag;		
	}
	/**
	 * 【功能说明】 将手表信息保存到数据库
	 * 
	 * @param deviceBean
	 */
	public long add(DeviceBean deviceBean) {
		// Stays -1 on an exception; SQLiteDatabase.insert also returns -1 by itself when the row
		// cannot be inserted, and otherwise returns the new _id.
		long flag = -1;
		// 获得写权限
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		// 将值存入 ContentValues
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COL_DEVICE_ID, deviceBean.device_id);
		values.put(DatabaseHelper.COL_ONLINE, deviceBean.online);
		values.put(DatabaseHelper.COL_NICK_NAME, deviceBean.nick_name);
		values.put(DatabaseHelper.COL_HEAD_ICON, deviceBean.head_icon);
		values.put(DatabaseHelper.COL_SIM_MOBILE, deviceBean.sim_mobile);
		values.put(DatabaseHelper.COL_IMEI, deviceBean.imei);
		
		// status and location must be set: a null one throws here, outside the try block, so the
		// exception reaches the caller instead of returning -1.
		values.put(DatabaseHelper.COL_TIME_ZONE, deviceBean.status.time_zone);
		values.put(DatabaseHelper.COL_TOP_SPEED, deviceBean.status.top_speed);
		values.put(DatabaseHelper.COL_POWER, deviceBean.status.power);
		values.put(DatabaseHelper.COL_POWER_SAVING, deviceBean.status.power_saving);
		values.put(DatabaseHelper.COL_ACC, deviceBean.status.acc);
		values.put(DatabaseHelper.COL_CALL_MONITOR, deviceBean.status.call_monitor);
		values.put(DatabaseHelper.COL_OVERSPEED_WARN, deviceBean.status.overspeed_warn);
		values.put(DatabaseHelper.COL_LOWPOWER_WARN, deviceBean.status.lowpower_warn);
		values.put(DatabaseHelper.COL_LOOP, deviceBean.status.loop);
		values.put(DatabaseHelper.COL_IS_DEFEND, deviceBean.status.is_defend);
		values.put(DatabaseHelper.COL_PET_LAMP, deviceBean.status.pet_lamp);
		values.put(DatabaseHelper.COL_DOOR_OPEN, deviceBean.status.door_open);
		values.put(DatabaseHelper.COL_BIG_LAMP, deviceBean.status.big_lamp);
		
		values.put(DatabaseHelper.COL_DIRECT, deviceBean.location.direct);
		values.put(DatabaseHelper.COL_TIME, deviceBean.location.time);
		values.put(DatabaseHelper.COL_LONLAT, deviceBean.location.lonlat);
		values.put(DatabaseHelper.COL_ADDRESS, deviceBean.location.address);
		values.put(DatabaseHelper.COL_SPEED, deviceBean.location.speed);
		values.put(DatabaseHelper.COL_LOCWAY, deviceBean.location.loc_way);
		
		// The insert runs alone in its transaction; device_id has no unique constraint, so adding
		// the same device twice yields two rows.
		sqLiteDatabase.beginTransaction();

		try {
			// 执行添加
			flag = sqLiteDatabase.insert(DatabaseHelper.TABLE_DEVICE_INFO, null, values);
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("tag", "添加设备异常", e);
		} finally {
			if (sqLiteDatabase != null) {
				if (sqLiteDatabase.inTransaction()) {
					sqLiteDatabase.endTransaction();
				} 
				if (sqLiteDatabase.isOpen()) {
					sqLiteDatabase.close();
				}
			}
		}
		return flag;		
	}

	/**
	 * 批量初始化手表列表
	 * 
	 * @param dataList
	 * @return
	 */
	public boolean initDevices(ArrayList<DeviceBean> dataList) {
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		try {
			// The delete and all the inserts share one transaction, so a failure anywhere leaves
			// the previous rows in place rather than a half-filled table.
			sqLiteDatabase.beginTransaction();
			// 清空设备表
			sqLiteDatabase.delete(DatabaseHelper.TABLE_DEVICE_INFO, null, null);
			// 存入设备信息
			for (DeviceBean deviceBean : dataList) {
				// Each bean becomes one row; a null status or location throws here, which is
				// caught below and turns the result into false.
				ContentValues deviceValues = new ContentValues();
				deviceValues.put(DatabaseHelper.COL_DEVICE_ID, deviceBean.device_id);
				deviceValues.put(DatabaseHelper.COL_ONLINE, deviceBean.online);
				deviceValues.put(DatabaseHelper.COL_NICK_NAME, deviceBean.nick_name);
				deviceValues.put(DatabaseHelper.COL_HEAD_ICON, deviceBean.head_icon);
				deviceValues.put(DatabaseHelper.COL_SIM_MOBILE, deviceBean.sim_mobile);
				deviceValues.put(DatabaseHelper.COL_IMEI, deviceBean.imei);
				
				deviceValues.put(DatabaseHelper.COL_TIME_ZONE, deviceBean.status.time_zone);
				deviceValues.put(DatabaseHelper.COL_TOP_SPEED, deviceBean.status.top_speed);
				deviceValues.put(DatabaseHelper.COL_POWER, deviceBean.status.power);
				deviceValues.put(DatabaseHelper.COL_POWER_SAVING, deviceBean.status.power_saving);
				deviceValues.put(DatabaseHelper.COL_ACC, deviceBean.status.acc);
				deviceValues.put(DatabaseHelper.COL_CALL_MONITOR, deviceBean.status.call_monitor);
				deviceValues.put(DatabaseHelper.COL_OVERSPEED_WARN, deviceBean.status.overspeed_warn);
				deviceValues.put(DatabaseHelper.COL_LOWPOWER_WARN, deviceBean.status.lowpower_warn);
				deviceValues.put(DatabaseHelper.COL_LOOP, deviceBean.status.loop);
				deviceValues.put(DatabaseHelper.COL_IS_DEFEND, deviceBean.status.is_defend);
				deviceValues.put(DatabaseHelper.COL_PET_LAMP, deviceBean.status.pet_lamp);
				deviceValues.put(DatabaseHelper.COL_DOOR_OPEN, deviceBean.status.door_open);
				deviceValues.put(DatabaseHelper.COL_BIG_LAMP, deviceBean.status.big_lamp);
				
				deviceValues.put(DatabaseHelper.COL_DIRECT, deviceBean.location.direct);
				deviceValues.put(DatabaseHelper.COL_TIME, deviceBean.location.time);
				deviceValues.put(DatabaseHelper.COL_LONLAT, deviceBean.location.lonlat);
				deviceValues.put(DatabaseHelper.COL_ADDRESS, deviceBean.location.address);
				deviceValues.put(DatabaseHelper.COL_SPEED, deviceBean.location.speed);
				deviceValues.put(DatabaseHelper.COL_LOCWAY, deviceBean.location.loc_way);
				
				// The returned row id is not checked; only an exception turns the result into
				// false.
				sqLiteDatabase.insert(DatabaseHelper.TABLE_DEVICE_INFO, null, deviceValues);
			}
			// An empty dataList still reaches this point and commits an empty table.
			sqLiteDatabase.setTransactionSuccessful();
			// Returning inside try still runs finally, which commits because the transaction was
			// marked successful, then closes the database.
			return true;
		} catch (Exception e) {
			// setTransactionSuccessful was not reached, so endTransaction in finally rolls back
			// the delete and any inserts, keeping the old rows.
			return false;
		} finally {
			if (sqLiteDatabase != null) {
				if (sqLiteDatabase.inTransaction()) {
					sqLiteDatabase.endTransaction();
				}
				if (sqLiteDatabase.isOpen()) {
					sqLiteDatabase.close();
				}
			}
		}
	}

	/**
	 * 【功能说明】 删除单条设备
	 * @param device_id
	 * @return
	 */
	public int delete(String device_id) {
		// Ends as the number of rows removed: 0 when no row has that device_id, more than 1 if the
		// id was stored twice, or -1 on an exception.
		int flag = 0;
		// 获得写权限
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();

		sqLiteDatabase.beginTransaction();

		try {
			// 根据ID执行删除
			flag = sqLiteDatabase.delete(DatabaseHelper.TABLE_DEVICE_INFO,
					DatabaseHelper.COL_DEVICE_ID + "=? ", new String[] { device_id });
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			// Overwrites any count already set, so callers can tell an exception (-1) from a
			// delete that matched no row (0).
			flag = -1;
			Log.e("tag", "删除设备异常", e);
		} finally {
			if (sqLiteDatabase != null) {
				if (sqLiteDatabase.inTransaction()) {
					sqLiteDatabase.endTransaction();
				}
				if (sqLiteDatabase.isOpen()) {
					sqLiteDatabase.close();
				}
			}
		}
		return flag;
	}

	/**
	 * 【功能说明】修改单条设备
	 * 
	 * @param deviceBean
	 *            device_id
	 * @return
	 */
	public int updata(DeviceBean deviceBean) {
		// Ends as the count of rows whose device_id matched, all of which receive the same values,
		// or -1 on an exception; 0 means no such device is stored, and no row is inserted in that
		// case.
		int flag = 0;
		// 获得写权限
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		// 将值存入 ContentValues
		ContentValues values = new ContentValues();
		// device_id is written back with the same value it is matched on, so this update never
		// changes a device's id.
		values.put(DatabaseHelper.COL_DEVICE_ID, deviceBean.device_id);
		values.put(DatabaseHelper.COL_ONLINE, deviceBean.online);
		values.put(DatabaseHelper.COL_NICK_NAME, deviceBean.nick_name);
		values.put(DatabaseHelper.COL_HEAD_ICON, deviceBean.head_icon);
		values.put(DatabaseHelper.COL_SIM_MOBILE, deviceBean.sim_mobile);
		values.put(DatabaseHelper.COL_IMEI, deviceBean.imei);
		
		values.put(DatabaseHelper.COL_TIME_ZONE, deviceBean.status.time_zone);
		values.put(DatabaseHelper.COL_TOP_SPEED, deviceBean.status.top_speed);
		values.put(DatabaseHelper.COL_POWER, deviceBean.status.power);
		values.put(DatabaseHelper.COL_POWER_SAVING, deviceBean.status.power_saving);
		values.put(DatabaseHelper.COL_ACC, deviceBean.status.acc);
		values.put(DatabaseHelper.COL_CALL_MONITOR, deviceBean.status.call_monitor);
		values.put(DatabaseHelper.COL_OVERSPEED_WARN, deviceBean.status.overspeed_warn);
		values.put(DatabaseHelper.COL_LOWPOWER_WARN, deviceBean.status.lowpower_warn);
		values.put(DatabaseHelper.COL_LOOP, deviceBean.status.loop);
		values.put(DatabaseHelper.COL_IS_DEFEND, deviceBean.status.is_defend);
		values.put(DatabaseHelper.COL_PET_LAMP, deviceBean.status.pet_lamp);
		values.put(DatabaseHelper.COL_DOOR_OPEN, deviceBean.status.door_open);
		values.put(DatabaseHelper.COL_BIG_LAMP, deviceBean.status.big_lamp);
		
		values.put(DatabaseHelper.COL_DIRECT, deviceBean.location.direct);
		values.put(DatabaseHelper.COL_TIME, deviceBean.location.time);
		values.put(DatabaseHelper.COL_LONLAT, deviceBean.location.lonlat);
		values.put(DatabaseHelper.COL_ADDRESS, deviceBean.location.address);
		values.put(DatabaseHelper.COL_SPEED, deviceBean.location.speed);
		values.put(DatabaseHelper.COL_LOCWAY, deviceBean.location.loc_way);

		sqLiteDatabase.beginTransaction();

		try {
			// 根据ID执行修改
			flag = sqLiteDatabase.update(DatabaseHelper.TABLE_DEVICE_INFO, values,
					DatabaseHelper.COL_DEVICE_ID + "=?", new String[] { deviceBean.device_id });
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			flag = -1;
			Log.e("tag", "修改设备异常", e);
		} finally {
			if (sqLiteDatabase != null) {
				if (sqLiteDatabase.inTransaction()) {
					sqLiteDatabase.endTransaction();
				}
				if (sqLiteDatabase.isOpen()) {
					sqLiteDatabase.close();
				}
			}
		}
		return flag;
	}

	/**
	 * 【功能说明】查询手表列表
	 * 
	 * @return
	 */
	public ArrayList<DeviceBean> findDeviceLst() {
		// 返回值
		ArrayList<DeviceBean> deviceList = null;
		// Opened for reading and closed in finally, like the write paths.
		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		// 执行查询
		Cursor cursor = sqLiteDatabase.query(DatabaseHelper.TABLE_DEVICE_INFO,
				null, "1=1", null, null, null, null);
		Log.e("tag","cursor.getCount()=  "+cursor.getCount());
		try {
			if (cursor != null) {
				// Created whenever a cursor exists, so an empty table gives an empty list; an
				// exception part-way through still returns the rows read so far.
				deviceList = new ArrayList<DeviceBean>();
				while (cursor.moveToNext()) {
					// 创建一个设备对象
					DeviceBean deviceBean = new DeviceBean();
					// Each row gets fresh Status and Location objects, so the returned beans never
					// share sub-objects.
					Status status = new Status();
					Location location = new Location();
					// 获取列值，并赋值到对象当中
					deviceBean.device_id = (cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_DEVICE_ID)));
					// Column indexes are looked up by name for every row; a name missing from the
					// table gives -1, getString then throws, and the catch below ends the read.
					deviceBean.online = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_ONLINE));
					deviceBean.nick_name = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_NICK_NAME));
					deviceBean.head_icon = (cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_HEAD_ICON)));
					deviceBean.sim_mobile = (cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_SIM_MOBILE)));
					deviceBean.imei = (cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_IMEI)));
					
					status.time_zone = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_TIME_ZONE));
					status.top_speed = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_TOP_SPEED));
					status.power = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_POWER));
					status.power_saving = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_POWER_SAVING));
					status.acc = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_ACC));
					status.call_monitor = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_CALL_MONITOR));
					status.overspeed_warn = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_OVERSPEED_WARN));
					status.lowpower_warn = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_LOWPOWER_WARN));
					status.loop = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_LOOP));
					status.is_defend = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_IS_DEFEND));
					status.pet_lamp = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_PET_LAMP));
					status.door_open = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_DOOR_OPEN));
					status.big_lamp = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_BIG_LAMP));
					
					location.direct = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_DIRECT));
					location.time = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_TIME));
					location.lonlat = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_LONLAT));
					location.address = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_ADDRESS));
					location.speed = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_SPEED));
					location.loc_way = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COL_LOCWAY));
					// Sub-objects are attached only after every column read has succeeded; a
					// failed read means this bean is never added.
					deviceBean.status = status;
					deviceBean.location = location;
					// 将该数据添加到返回值中。
					deviceList.add(deviceBean);
				}
				// 关闭掉cursor
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("tag", "查询数据库异常 ！！！！",e);
		} finally {
			// Closes the cursor if an exception left the loop early; after a normal run it was
			// already closed above.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				sqLiteDatabase.close();
			}
		}
		// Null only when the query gave no cursor.
		return deviceList;
	}
}
