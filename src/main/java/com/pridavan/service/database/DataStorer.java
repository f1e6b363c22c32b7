/*
 * Per-user SQLite store. The constructor opens the file pridavan_<uid>.db (pridavan_42.db for uid
 * 42), creating it on first use, and keeps one writable handle for every call. Circles map to
 * CircleTable rows through toValues and toCircle, keyed by CID, and nullable columns are read back
 * as null fields. Relation is a bit set queried with a bitwise AND, and chat messages are only
 * deleted here. DBHelper creates the schema at version 1; an upgrade drops and recreates every
 * table, losing the stored data.
 */
package com.pridavan.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridavan.PiaoaoApplication;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.Rectangle;

import java.util.ArrayList;
import java.util.List;

/*
 * 本地数据存储, 每个用户一个数据库
 */
public class DataStorer {

	/**
	 * Raising this makes DBHelper.onUpgrade drop every table and recreate it empty.
	 */
	private static final int DB_VERSION = 1;

	private DBHelper helper;

	private SQLiteDatabase db;

	public DataStorer(long uid) {
		// getWritableDatabase creates the file and runs DBHelper.onCreate on first open, so the
		// constructor does disk work.
		helper = new DBHelper(PiaoaoApplication.globalContext, "pridavan_" + uid + ".db");
		db = helper.getWritableDatabase();
	}

	/**
	 * Callers invoke this before replacing the store with another user's; it closes the database.
	 */
	@Override
	public void finalize() throws Throwable {
		// db is closed together with the helper, so the store cannot be used afterwards.
		helper.close();
		super.finalize();
	}

	/**
	 * Stores the circle, replacing a stored one with the same CID.
	 */
	public void addPiaoCircle(PiaoCircle circle) {
		// Relies on CID being the table's unique key: the old row is deleted and a new one
		// inserted, so columns that toValues leaves out (a null center or outRect) become null
		// rather than keeping their old values.
		db.replace(CircleTable.TABLE_NAME, null, toValues(circle));
	}

	/**
	 * Stores the circle as it is now, also when it was not stored before.
	 */
	public void updatePiaoCircle(PiaoCircle circle) {
		addPiaoCircle(circle);
	}

	/**
	 * Changes only the relation column, and creates no row when the CID is not stored; a null
	 * relation stores NULL, which getPiaoCircleList never matches.
	 */
	public void updatePiaoCircleRelation(String cid, Integer relation) {
		ContentValues values = new ContentValues();
		values.put(CircleTable.CIRCLE_ATTRIBUTE, relation);
		db.update(CircleTable.TABLE_NAME, values, CircleTable.CID + " = ?", new String[] { cid });
	}

	public void modifyCircleNotice(String cid, String notice) {
		ContentValues values = new ContentValues();
		values.put(CircleTable.ANNOUNCEMENT, notice);
		// Like updatePiaoCircleRelation, but for the announcement column only.
		db.update(CircleTable.TABLE_NAME, values, CircleTable.CID + " = ?", new String[] { cid });
	}

	/**
	 * @return the stored circle, or null when none has this CID
	 */
	public PiaoCircle getPiaoCircle(String cid) {
		PiaoCircle circle = null;
		Cursor c = db.query(CircleTable.TABLE_NAME, null, CircleTable.CID + " = ?", new String[] { cid }, null, null,
				null);
		// moveToFirst is false when nothing matches, which leaves circle null.
		if (c.moveToFirst()) {
			circle = toCircle(c);
		}
		c.close();
		return circle;
	}

	/**
	 * @return the stored circles whose relation has any bit of relation set (1: joined)
	 */
	public List<PiaoCircle> getPiaoCircleList(int relation) {
		List<PiaoCircle> list = new ArrayList<PiaoCircle>();
		// Bitwise test in SQL: with relation 1, stored values 1 and 3 match while 2 and NULL do
		// not. The argument is bound as text, and SQLite converts it to an integer for the &
		// operator.
		Cursor c = db.query(CircleTable.TABLE_NAME, null, "(" + CircleTable.CIRCLE_ATTRIBUTE + " & ?) != 0",
				new String[] { String.valueOf(relation) }, null, null, null);
		while (c.moveToNext()) {
			list.add(toCircle(c));
		}
		c.close();
		return list;
	}

	/**
	 * Deletes the stored messages sent by or to uid.
	 */
	public void deleteIMMsgByUID(Long uid) {
		// The same uid fills both placeholders, so rows with it as sender or as receiver are both
		// deleted.
		db.delete(IMMsgTable.TABLE_NAME, IMMsgTable.FROM_UID + " = ? OR " + IMMsgTable.TO_UID + " = ?", new String[] {
				String.valueOf(uid), String.valueOf(uid) });
	}

	private ContentValues toValues(PiaoCircle circle) {
		ContentValues values = new ContentValues();
		values.put(CircleTable.CID, circle.CID);
		values.put(CircleTable.ID, circle.id);
		// A null center or outRect leaves its columns out entirely; toCircle reads a NULL
		// longitude back as having no center.
		if (circle.center != null) {
			values.put(CircleTable.CENTER_LONGITUDE, circle.center.longitudeE6);
			values.put(CircleTable.CENTER_LATITUDE, circle.center.latitudeE6);
		}
		if (circle.outRect != null) {
			values.put(CircleTable.RECT_MINLONG, circle.outRect.minLongitudeE6);
			values.put(CircleTable.RECT_MINLATI, circle.outRect.minLatitudeE6);
			values.put(CircleTable.RECT_MAXLONG, circle.outRect.maxLongitudeE6);
			values.put(CircleTable.RECT_MAXLATI, circle.outRect.maxLatitudeE6);
		}
		values.put(CircleTable.DENSITY, circle.density);
		values.put(CircleTable.MANAGER_ID, circle.managerID);
		values.put(CircleTable.MANAGER_NAME, circle.managerNickname);
		values.put(CircleTable.ANNOUNCEMENT, circle.announcement);
		values.put(CircleTable.CIRCLE_ICON, circle.iconURL);
		values.put(CircleTable.CIRCLE_ATTRIBUTE, circle.relationWithMe);
		return values;
	}

	private PiaoCircle toCircle(Cursor c) {
		PiaoCircle circle = new PiaoCircle();
		circle.CID = c.getString(c.getColumnIndex(CircleTable.CID));
		int i = c.getColumnIndex(CircleTable.ID);
		// isNull is checked first so that a NULL column becomes a null field instead of a number.
		circle.id = c.isNull(i) ? null : c.getLong(i);
		i = c.getColumnIndex(CircleTable.CENTER_LONGITUDE);
		// Only the longitude is tested, because toValues writes both center columns or neither.
		if (!c.isNull(i)) {
			circle.center = new Point(c.getInt(i), c.getInt(c.getColumnIndex(CircleTable.CENTER_LATITUDE)));
		}
		i = c.getColumnIndex(CircleTable.RECT_MINLONG);
		// The rectangle's four columns are also written together, so the minimum longitude stands
		// for all of them.
		if (!c.isNull(i)) {
			circle.outRect = new Rectangle();
			circle.outRect.minLongitudeE6 = c.getInt(i);
			circle.outRect.minLatitudeE6 = c.getInt(c.getColumnIndex(CircleTable.RECT_MINLATI));
			circle.outRect.maxLongitudeE6 = c.getInt(c.getColumnIndex(CircleTable.RECT_MAXLONG));
			circle.outRect.maxLatitudeE6 = c.getInt(c.getColumnIndex(CircleTable.RECT_MAXLATI));
		}
		i = c.getColumnIndex(CircleTable.DENSITY);
		circle.density = c.isNull(i) ? null : c.getFloat(i);
		i = c.getColumnIndex(CircleTable.MANAGER_ID);
		circle.managerID = c.isNull(i) ? null : c.getLong(i);
		circle.managerNickname = c.getString(c.getColumnIndex(CircleTable.MANAGER_NAME));
		circle.announcement = c.getString(c.getColumnIndex(CircleTable.ANNOUNCEMENT));
		circle.iconURL = c.getString(c.getColumnIndex(CircleTable.CIRCLE_ICON));
		i = c.getColumnIndex(CircleTable.CIRCLE_ATTRIBUTE);
		circle.relationWithMe = c.isNull(i) ? null : c.getInt(i);
		return circle;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context, String name) {
			super(context, name, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, and makes all four tables
			// together.
			db.execSQL(CircleTable.getCreateStr());
			db.execSQL(IMMsgTable.getCreateStr());
			db.execSQL(NewIMTagTable.getCreateStr());
			db.execSQL(NewsTable.getCreateStr());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table is dropped before onCreate, so all of them are recreated with the
			// current schema.
			db.execSQL(CircleTable.getDropStr());
			db.execSQL(IMMsgTable.getDropStr());
			db.execSQL(NewIMTagTable.getDropStr());
			db.execSQL(NewsTable.getDropStr());
			onCreate(db);
		}
	}

}
