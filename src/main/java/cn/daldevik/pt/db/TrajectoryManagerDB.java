/*
 * Saves trajectory records, each with content, a creation date, a type and a status, in their own
 * SQLite database file through one shared instance. Each public method opens the database from the
 * helper, runs a single query or change on the one table, and closes the cursor and database
 * before returning. Synchronization on the instance keeps these calls from overlapping. Rows map
 * to entities through DBUtil.getObject and entities to column values through
 * DBUtil.getContentValues. List queries return the newest createdDate first, and a rise in the
 * schema version number recreates the table empty.
 */
package cn.daldevik.pt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.pt.entity.TrajectoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨道数据库
 */
public class TrajectoryManagerDB {
	
	private static TrajectoryManagerDB managerDB;
	
    /**
     * The first call's context creates the only instance; synchronization stops two threads from
     * each creating one.
     */
    public static synchronized TrajectoryManagerDB getInstance(Context context) {
        if(managerDB==null){
        	managerDB = new TrajectoryManagerDB(context);
        }
		return managerDB;
    }

    private DatabaseHelper databaseHelper;
    
    private TrajectoryManagerDB(Context context) {
    	 databaseHelper = new DatabaseHelper(context);
    }
    
    /**
     * Returns the row with this id, or null when absent.
     */
    public synchronized TrajectoryEntity getById(String id) {
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
    	Cursor cursor = db.query(TABLE_NAME, 
        		null,
        		"id = ?",
        		new String[]{id},
        		null, null, null);
    	TrajectoryEntity obj = getEntityByMoveToFirst(cursor);
    	cursor.close();
    	db.close();
    	return obj;
    }
    
    /**
     * Returns one row of the given type even if several share it; no order is set, so which one
     * comes back is up to SQLite.
     */
    public synchronized TrajectoryEntity getByType(String type) {
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
    	Cursor cursor = db.query(TABLE_NAME, 
        		null,
        		"type = ?",
        		new String[]{type},
        		null, null, null);
    	TrajectoryEntity obj = getEntityByMoveToFirst(cursor);
    	cursor.close();
    	db.close();
    	return obj;
    }
    
    /**
     * Returns rows with this exact status, newest createdDate first, or an empty list.
     */
    public synchronized List<TrajectoryEntity> queryAllByStatus(String status) {
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
    	Cursor cursor = db.query(TABLE_NAME, 
        		null, 
        		"status = ?",
        		new String[]{status},
        		null, null, "createdDate desc ");
    	List<TrajectoryEntity> fileList = convertToList(cursor);
    	cursor.close();
    	db.close();
    	return fileList;
    }
    
    /**
     * 查询所有记录
     */
    public synchronized List<TrajectoryEntity> queryAll() {
    	// createdDate is TEXT, so descending order is string order; "10" sorts before "9", and
    	// dates sort by time only when all share one fixed-width, largest-unit-first format.
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
    	Cursor cursor = db.query(TABLE_NAME, 
        		null, 
        		null,
        		null,
        		null, null, "createdDate desc ");
    	List<TrajectoryEntity> fileList = convertToList(cursor);
    	cursor.close();
    	db.close();
    	return fileList;
    }
    
    /**
     * Builds one entity for each cursor row from first to last; an empty cursor skips the loop and
     * yields an empty list.
     */
    private List<TrajectoryEntity> convertToList(Cursor cursor){
    	List<TrajectoryEntity> fileList = new ArrayList<TrajectoryEntity>();
        if (cursor.moveToFirst()) {
        	fileList = new ArrayList<TrajectoryEntity>();
            do {
            	TrajectoryEntity obj = getEntity(cursor);
            	fileList.add(obj);
            } while (cursor.moveToNext());
        }
        return fileList;
    }
    
    /**
     * Only the cursor's first row is turned into an entity; null signals no match.
     */
    private TrajectoryEntity getEntityByMoveToFirst(Cursor cursor) {
    	TrajectoryEntity obj = null;
    	if (cursor.moveToFirst()){
    		obj = getEntity(cursor);
        }
    	return obj;
    }
    
    /**
     * Every read method maps rows to entities here.
     */
    private TrajectoryEntity getEntity(Cursor cursor) {
    	return DBUtil.getObject(cursor, TrajectoryEntity.class);
    }
    
	/**
	 * 插入数据
	 * 
	* @param info
	 */
	public synchronized long insert(TrajectoryEntity info){
		// Remains 0 for a null entity; otherwise this is the new row id, or -1 when SQLite reports
		// failure.
		long rowId = 0;
		if(info!=null){
			ContentValues values = DBUtil.getContentValues(info);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// Without an id in the values, SQLite picks the integer primary key and returns it.
			rowId= db.insert(TABLE_NAME, null, values);
			db.close();
		}
		return rowId;
	}
	
    /**
     * Returns false when no row had this id, true once one was removed.
     */
    public synchronized boolean delete(String id) {
    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	long count = db.delete(TABLE_NAME, "id = ?", new String[]{id});
    	db.close();
    	return count>0;
    }
    
    
    /**
     * 更新数据
     * 
    * @param info
     */
    public synchronized boolean update(TrajectoryEntity info){
		int count = 0;
		if(info!=null){
			ContentValues values = DBUtil.getContentValues(info);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// Matches the row by the entity's id and rewrites its columns; an id not in the table
			// leaves count at 0 and returns false.
			count = db.update(TABLE_NAME, values, "id = ?",new String[]{info.getId()});
			db.close();
		}
		return count>0;
	}
    
    
    public final static  String DATABASE_NAME = "trajectory.db";
    
    public final static  String TABLE_NAME = "trajectory_table";

    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context)
        {
            // Version 10; a higher number triggers onUpgrade on the next open.
            super(context, DATABASE_NAME, null, 10);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            onCreateTables(db);
        }
        
        public void onCreateTables(SQLiteDatabase db) {
        	// id aliases SQLite's rowid; createdDate, type and status are plain text, and the
        	// queries filter and sort on them.
        	db.execSQL("CREATE TABLE "+TABLE_NAME+" (" +
    		"id INTEGER PRIMARY KEY," +
    		"content TEXT," +
    		"createdDate TEXT," +
    		"type TEXT," +
    		"status TEXT" +
    		");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // All stored trajectories are discarded, and the table is created again empty.
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
            onCreate(db);
        }
    }
}
