/*
 * Keeps album rows (albumId, name, photo path, description, typeId) in their own SQLite file.
 * Callers share the one instance from getInstance, whose synchronized methods each open the
 * database, run a single query, insert, update or delete, and close it again. DBUtil converts rows
 * to SongAlbumEntity and entities to column values in both directions.
 */
package cn.daldevik.pt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.pt.entity.SongAlbumEntity;

import java.util.ArrayList;
import java.util.List;

public class SongAlbumManagerDB
{
	public final static String DATABASE_NAME = "midi_album.db";
	public final static String TABLE_NAME = "midi_album_table";

	private static SongAlbumManagerDB managerDB;

	private DatabaseHelper databaseHelper;

	/**
	 * 获取实例
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized SongAlbumManagerDB getInstance(Context context)
	{
		// The first call fixes the Context used for the helper; later calls return the same object
		// whatever context they pass.
		if (managerDB == null)
			managerDB = new SongAlbumManagerDB(context);

		return managerDB;
	}

	private SongAlbumManagerDB(Context context)
	{
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * 根据id查询
	 * 
	 * @param id
	 * @return
	 */
	public synchronized SongAlbumEntity getById(String id)
	{
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, "id=?", new String[] {id}, null, null, null);

		SongAlbumEntity obj = getEntityByMoveToFirst(cursor);
		cursor.close();
		db.close();

		return obj;
	}

	/**
	 * 根据typeId(类型id) 查询
	 */
	public synchronized List<SongAlbumEntity> getByTypeId(String typeId)
	{
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Returns every album of the given type in query order, or an empty list when the type has
		// none.
		Cursor cursor = db.query(TABLE_NAME, null, "typeId=?", new String[] {typeId}, null, null, null);

		List<SongAlbumEntity> list = convertToList(cursor);
		cursor.close();
		db.close();

		return list;
	}

	/**
	 * 查询全部
	 * @return
	 */
	public synchronized List<SongAlbumEntity> queryAll()
	{
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Ascending id, so albums are returned in the order their ids were assigned, e.g. ids 2,
		// 5, 9 in that order.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id asc");

		List<SongAlbumEntity> list = convertToList(cursor);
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
	private List<SongAlbumEntity> convertToList(Cursor cursor)
	{
		List<SongAlbumEntity> fileList = new ArrayList<SongAlbumEntity>();

		// The list is empty when the query yields no rows, so callers never get null.
		if (cursor.moveToFirst())
		{
			fileList = new ArrayList<SongAlbumEntity>();

			do
			{
				SongAlbumEntity obj = getEntity(cursor);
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
	private SongAlbumEntity getEntityByMoveToFirst(Cursor cursor)
	{
		SongAlbumEntity obj = null;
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
	private SongAlbumEntity getEntity(Cursor cursor)
	{
		return DBUtil.getObject(cursor, SongAlbumEntity.class);
	}

	/**
	 * 插入
	 */
	public synchronized long insert(SongAlbumEntity info)
	{
		// Returns 0 for a null album, -1 if SQLite rejects the insert, and otherwise the new row's
		// id.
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

		return row > 0 ? true : false;
	}

	/**
	 * 根据typeId(类型id) 删除
	 */
	public synchronized boolean deleteByTypeId(String typeId)
	{
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Removes every album of this type in one statement; true means at least one row went.
		long row = db.delete(TABLE_NAME, "typeId = ?", new String[]{typeId});
		db.close();

		return row > 0 ? true : false;
	}



	/**
	 * 更新
	 */
	public synchronized boolean update(SongAlbumEntity info)
	{
		int row = 0;
		if (info != null)
		{
			// 数据转换
			ContentValues values = DBUtil.getContentValues(info);

			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// The entity's id selects the row; every column DBUtil puts in the values is
			// overwritten.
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
			// Version 11 here is separate from the version 10 files; changing it upgrades only
			// this album database.
			super(context, DATABASE_NAME, null, 11);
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
			sqlSb.append("albumId TEXT,");
			sqlSb.append("name TEXT,");
			sqlSb.append("photoPath TEXT,");
			sqlSb.append("description TEXT,");
			sqlSb.append("typeId TEXT);");

			db.execSQL(sqlSb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// An upgrade drops all album rows and leaves an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

}
