/*
 * Keeps MIDI entries in a local SQLite table, one row per entry with an integer id, grouped by
 * typeId and albumId and carrying a trainingCount. One instance per process comes from
 * getInstance, and every public method is synchronized on it, so calls run one at a time. Each
 * method opens the database through the inner DatabaseHelper, runs one statement, then closes the
 * cursor and database before returning. Rows become MidiInfoEntity objects through
 * DBUtil.getObject, and entities become column values through DBUtil.getContentValues.
 */
package cn.daldevik.pt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.pt.entity.MidiInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class MyMidiManagerDB
{
	public final static String DATABASE_NAME = "my_midi_info.db";
	public final static String TABLE_NAME = "my_midi_info_table";

	/**
	 * Created on the first getInstance call and kept for the life of the process; the Context
	 * given then is the one the helper keeps, and contexts passed on later calls are ignored.
	 */
	private static MyMidiManagerDB managerDB;

	private DatabaseHelper databaseHelper;

	/**
	 * 获取实例
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized MyMidiManagerDB getInstance(Context context)
	{
		if (managerDB == null)
			managerDB = new MyMidiManagerDB(context);

		return managerDB;
	}

	private MyMidiManagerDB(Context context)
	{
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * 根据id查询
	 * 
	 * @param id
	 * @return
	 */
	public synchronized MidiInfoEntity getById(String id)
	{
		// Returns null when no row has this id, so callers must check for null before using the
		// result.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, "id=?", new String[] {id}, null, null, null);

		MidiInfoEntity obj = getEntityByMoveToFirst(cursor);
		cursor.close();
		db.close();

		return obj;
	}

	/**
	 * 根据mpId(midi的标识) 查询
	 * @param typeId
	 * @param albumId
	 * @param mpId
	 * @return
	 */
	public synchronized MidiInfoEntity getByMpId(String typeId, String albumId, String mpId)
	{
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// All three values must match. If several rows match, only the first row the query yields
		// is returned, and with no ORDER BY which row that is is not fixed.
		Cursor cursor = db.query(TABLE_NAME, null, "typeId=? AND albumId=? AND mpId=?", new String[] {typeId, albumId, mpId}, null, null, null);

		MidiInfoEntity obj = getEntityByMoveToFirst(cursor);
		cursor.close();
		db.close();

		return obj;
	}

	/**
	 * 根据typeId(类型id) 查询
	 */
	public synchronized List<MidiInfoEntity> getByTypeId(String typeId)
	{
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, "typeId=?", new String[] {typeId}, null, null, null);

		List<MidiInfoEntity> list = convertToList(cursor);
		cursor.close();
		db.close();

		return list;
	}

	/**
	 * 根据typeId(类型id) 与 albumId  查询
	 * @param typeId
	 * @param albumId
	 * @return
	 */
	public synchronized List<MidiInfoEntity> getByTypeIdAndAlbumId(String typeId, String albumId)
	{
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, "typeId=? AND albumId=?", new String[] {typeId, albumId}, null, null, null);

		List<MidiInfoEntity> list = convertToList(cursor);
		cursor.close();
		db.close();

		return list;
	}

	/**
	 * 查询全部
	 * 
	 * @return
	 */
	public synchronized List<MidiInfoEntity> queryAll()
	{
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Rows are sorted by id ascending, so stored ids 3, 1, 2 come back as 1, 2, 3; an empty
		// table gives an empty list rather than null.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id asc");

		List<MidiInfoEntity> list = convertToList(cursor);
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
	private List<MidiInfoEntity> convertToList(Cursor cursor)
	{
		List<MidiInfoEntity> fileList = new ArrayList<MidiInfoEntity>();

		// moveToFirst is false for an empty result, which skips the loop; otherwise the do-while
		// reads the current row before advancing, so the first row is not lost.
		if (cursor.moveToFirst())
		{
			fileList = new ArrayList<MidiInfoEntity>();

			do
			{
				MidiInfoEntity obj = getEntity(cursor);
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
	private MidiInfoEntity getEntityByMoveToFirst(Cursor cursor)
	{
		MidiInfoEntity obj = null;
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
	private MidiInfoEntity getEntity(Cursor cursor)
	{
		return DBUtil.getObject(cursor, MidiInfoEntity.class);
	}

	/**
	 * 插入
	 */
	public synchronized long insert(MidiInfoEntity info)
	{
		// Stays 0 when info is null; otherwise it takes db.insert's result, which is -1 when
		// SQLite rejects the row and otherwise the new rowid, which is the id column here.
		long row = 0;
		if (info != null)
		{
			// 数据转换
			ContentValues values = DBUtil.getContentValues(info);

			SQLiteDatabase db = databaseHelper.getWritableDatabase();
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
		long row = db.delete(TABLE_NAME, "id = ?", new String[]{id});
		db.close();

		// Any count of at least one gives true, so false covers both an unknown id and an empty
		// table.
		return row > 0 ? true : false;
	}

	/**
	 * 根据typeId(类型id) 删除
	 */
	public synchronized boolean deleteByTypeId(String typeId)
	{
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		long row = db.delete(TABLE_NAME, "typeId = ?", new String[]{typeId});
		db.close();

		return row > 0 ? true : false;
	}

	/**
	 * 删除全部
	 */
	public synchronized boolean deleteAll()
	{
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		long row = db.delete(TABLE_NAME, null, null);
		db.close();

		return row > 0 ? true : false;
	}

	/**
	 * 根据typeId(类型id) 与 albumId 删除
	 */
	public synchronized boolean deleteByTypeIdAndAlbumId(String typeId, String albumId)
	{
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		long row = db.delete(TABLE_NAME, "typeId = ? AND albumId = ?", new String[] {typeId, albumId});
		db.close();

		return row > 0 ? true : false;
	}

	/**
	 * 更新
	 */
	public synchronized boolean update(MidiInfoEntity info)
	{
		int row = 0;
		if (info != null)
		{
			// 数据转换
			ContentValues values = DBUtil.getContentValues(info);

			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// Matches on the entity's own id. An entity whose id is not in the table changes
			// nothing and returns false; no row is inserted for it.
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
			// Version 10 is compared with the version stored in the file: a new file runs
			// onCreate, and a lower stored version runs onUpgrade.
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
			sqlSb.append("id INTEGER PRIMARY KEY,");
			sqlSb.append("mpId TEXT,");
			sqlSb.append("typeId TEXT,");
			sqlSb.append("albumId TEXT,");
			sqlSb.append("remark TEXT,");
			sqlSb.append("name TEXT,");
			sqlSb.append("trainingCount INTEGER);");

			db.execSQL(sqlSb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Any upgrade discards the table with all its rows, trainingCount included, and
			// rebuilds it empty; IF EXISTS stops the drop from failing when the table is absent.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

}
