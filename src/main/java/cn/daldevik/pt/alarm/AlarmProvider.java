/*
 * Stores reminders in one SQLite table behind a content provider with two URIs, the whole
 * collection and one row by id. Every query cursor watches CONTENT_URI, and insert, update and
 * delete each notify that same URI, so open cursors on the alarms see each change. Inserts go only
 * to the collection, while update and delete accept only a single-row URI.
 */
package cn.daldevik.pt.alarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 提醒的存储（alarm.db）。Alarms.getAlarmsCursor/getAlarm只拿到ContentResolver，
 * 所以经由本Provider读写；每次改动都通知CONTENT_URI，提醒列表的游标随之刷新。
 */
public class AlarmProvider extends ContentProvider {

	public static final String AUTHORITY = "cn.daldevik.pt.alarm";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alarm");

	private static final String DATABASE_NAME = "alarm.db";
	private static final String TABLE_NAME = "alarms";

	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	/**
	 * Maps the collection URI to ALARMS and a URI ending in a numeric id to ALARMS_ID; anything
	 * else yields NO_MATCH and is rejected.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI(AUTHORITY, "alarm", ALARMS);
		sURLMatcher.addURI(AUTHORITY, "alarm/#", ALARMS_ID);
	}

	private DatabaseHelper databaseHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file opens on the first getReadableDatabase or
		// getWritableDatabase call.
		databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * 单条时只按id查；数据库保持打开，因为列表的游标在改动后要重新查询
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor;
		switch (sURLMatcher.match(uri)) {
			case ALARMS:
				cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case ALARMS_ID:
				// The caller's selection is replaced by the id taken from the URI's last segment.
				cursor = db.query(TABLE_NAME, projection, Alarm._ID + "=?",
						new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// Registered on the collection URI even for a single-row query, since changes are only
		// ever notified there.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sURLMatcher.match(uri) != ALARMS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		long rowId = databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure; null is returned then and no change is
		// notified.
		if (rowId < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	/**
	 * 只支持单条（alarm/#）
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (sURLMatcher.match(uri) != ALARMS_ID) {
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}
		int count = databaseHelper.getWritableDatabase().update(TABLE_NAME, values, Alarm._ID + "=?",
				new String[]{uri.getLastPathSegment()});
		// Notifies even when no row matched the id.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	/**
	 * 只支持单条（alarm/#）
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (sURLMatcher.match(uri) != ALARMS_ID) {
			throw new IllegalArgumentException("Cannot delete from URL: " + uri);
		}
		int count = databaseHelper.getWritableDatabase().delete(TABLE_NAME, Alarm._ID + "=?",
				new String[]{uri.getLastPathSegment()});
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	/**
	 * 创建表
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// Schema version 1; raising it runs onUpgrade.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// CursorAdapter要求主键列名为_id
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ Alarm._ID + " INTEGER PRIMARY KEY,"
					+ Alarm.HOUR + " INTEGER,"
					+ Alarm.MINUTES + " INTEGER,"
					+ Alarm.DAYS_OF_WEEK + " INTEGER,"
					+ Alarm.ENABLED + " INTEGER,"
					+ Alarm.VIBRATE + " INTEGER,"
					+ Alarm.MESSAGE + " TEXT,"
					+ Alarm.ALERT + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops the table and recreates it empty, so every stored reminder is lost.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
