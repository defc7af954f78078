/*
 * Keeps the details of recordings in a local SQLite table: names, length, play and local
 * locations, dates and a uid. A single instance from getInstance serializes all calls, and each
 * call opens the database, runs one statement, then closes it. Reads turn rows into MyRecordEntity
 * through DBUtil.getObject, and writes turn entities into column values through
 * DBUtil.getContentValues.
 */
package cn.daldevik.pt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.pt.entity.MyRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存在本地的录音
 *
 */
public class MyRecordManagerDB
{
	public final static String DATABASE_NAME = "my_record.db";
	public final static String TABLE_NAME = "my_record_table";

	private static MyRecordManagerDB managerDB;

	private DatabaseHelper databaseHelper;

	/**
	 * 获取实例
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized MyRecordManagerDB getInstance(Context context)
	{
		if (managerDB == null)
			managerDB = new MyRecordManagerDB(context);

		return managerDB;
	}

	private MyRecordManagerDB(Context context)
	{
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * 根据id查询
	 * 
	 * @param id
	 * @return
	 */
	public synchronized MyRecordEntity getById(String id)
	{
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, "id=?", new String[] {id}, null, null, null);

		MyRecordEntity obj = getEntityByMoveToFirst(cursor);
		cursor.close();
		db.close();

		return obj;
	}

	/**
	 * 根据uid查询
	 * @param uid
	 * @return
	 */
	public synchronized MyRecordEntity getByUid(String uid)
	{
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Looks rows up by the uid column rather than by id. If several rows share a uid, only the
		// first one the query yields is returned; null is returned when none match.
		Cursor cursor = db.query(TABLE_NAME, null, "uid=?", new String[] {uid}, null, null, null);

		MyRecordEntity obj = getEntityByMoveToFirst(cursor);
		cursor.close();
		db.close();

		return obj;
	}


	/**
	 * 查询所有
	 * @return
	 */
	public synchronized List<MyRecordEntity> queryAll()
	{
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Sorted by id descending, unlike the ascending order of the other tables, so ids 1, 2, 3
		// come back as 3, 2, 1; the highest id comes first.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id desc");

		List<MyRecordEntity> list = convertToList(cursor);
		cursor.close();
		db.close();

		return list;
	}

	/**
	 * 转换
	 * 
	 * @param cursor
	 * @return
	 */
	private List<MyRecordEntity> convertToList(Cursor cursor)
	{
		List<MyRecordEntity> fileList = new ArrayList<MyRecordEntity>();

		if (cursor.moveToFirst())
		{
			fileList = new ArrayList<MyRecordEntity>();

			do
			{
				MyRecordEntity obj = getEntity(cursor);
				fileList.add(obj);
			} while (cursor.moveToNext());
		}

		return fileList;
	}

	/**
	 * 得到对象
	 * 
	 * @param cursor
	 * @return
	 */
	private MyRecordEntity getEntityByMoveToFirst(Cursor cursor)
	{
		MyRecordEntity obj = null;
		if (cursor.moveToFirst())
		{
			obj = getEntity(cursor);
		}

		return obj;
	}

	/**
	 * 得到对象
	 * 
	 * @param cursor
	 * @return
	 */
	private MyRecordEntity getEntity(Cursor cursor)
	{
		return DBUtil.getObject(cursor, MyRecordEntity.class);
	}

	/**
	 * 插入
	 */
	public synchronized long insert(MyRecordEntity info)
	{
		long row = 0;
		if (info != null)
		{
			// 数据转换
			ContentValues values = DBUtil.getContentValues(info);

			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// The result is the new rowid, -1 if SQLite rejects the row, or the initial 0 when
			// info was null.
			row = db.insert(TABLE_NAME, null, values);

			db.close();
		}

		return row;
	}

	/**
	 * 根据id删除
	 */
	public synchronized boolean delete(String id)
	{
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Removes only the row for this record; nothing else in this class removes rows, so there
		// is no bulk delete for recordings.
		long row = db.delete(TABLE_NAME, "id = ?", new String[]{id});
		db.close();

		return row > 0 ? true : false;
	}



	/**
	 * 更新
	 */
	public synchronized boolean update(MyRecordEntity info)
	{
		int row = 0;
		if (info != null)
		{
			// 数据转换
			ContentValues values = DBUtil.getContentValues(info);

			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// Only a row whose id equals info.getId() changes, and a missing id gives false
			// without creating a row.
			row = db.update(TABLE_NAME, values, "id = ?", new String[] {info.getId()});

			db.close();
		}

		return row > 0 ? true : false;
	}

	/**
	 * 创建表
	 * 
	 */
	class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			// Has its own file and version counter, so raising this 10 upgrades only the
			// recordings table.
			super(context, DATABASE_NAME, null, 10);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			onCreateTables(db);
		}

		public void onCreateTables(SQLiteDatabase db)
		{
			StringBuilder sqlSb = new StringBuilder();

			sqlSb.append("CREATE TABLE ");
			sqlSb.append(TABLE_NAME);
			sqlSb.append(" (");
			// INTEGER PRIMARY KEY makes id the rowid, so a row inserted without an id gets the
			// next free integer.
			sqlSb.append("id INTEGER PRIMARY KEY,");
			sqlSb.append("audioName TEXT,");
			sqlSb.append("fileName TEXT,");
			sqlSb.append("audioLength TEXT,");
			sqlSb.append("playUrl TEXT,");
			sqlSb.append("createdDate TEXT,");
			sqlSb.append("updatedDate TEXT,");
			sqlSb.append("uid TEXT,");
			sqlSb.append("localUrl TEXT);");

			db.execSQL(sqlSb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// An upgrade deletes every stored record row before the empty table is rebuilt by
			// onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

}
