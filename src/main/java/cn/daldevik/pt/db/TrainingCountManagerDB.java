/*
 * Keeps per-record training totals in a separate SQLite database file behind one shared instance.
 * Each public call opens the database through the nested helper, runs one statement or query, and
 * closes both cursor and database before returning. The calls are synchronized, so they never run
 * at the same time on that instance. Cursor rows and entities are converted by DBUtil in both
 * directions. The helper builds the table on first open and drops and rebuilds it empty when its
 * version number rises.
 */
package cn.daldevik.pt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.pt.entity.TrainingCountEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练次数数据库
 */
public class TrainingCountManagerDB {
	
	private static TrainingCountManagerDB managerDB;
	
    /**
     * Synchronized lazy creation: the first caller's context builds the helper, and later contexts
     * are ignored.
     */
    public static synchronized TrainingCountManagerDB getInstance(Context context) {
        if(managerDB==null){
        	managerDB = new TrainingCountManagerDB(context);
        }
		return managerDB;
    }

    private DatabaseHelper databaseHelper;
    
    private TrainingCountManagerDB(Context context) {
    	 databaseHelper = new DatabaseHelper(context);
    }
    
    /**
     * Yields the first row with this id, or null when there is none.
     */
    public synchronized TrainingCountEntity getById(String id) {
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
    	Cursor cursor = db.query(TABLE_NAME, 
        		null,
        		"id=?",
        		new String[]{id},
        		null, null, null);
    	TrainingCountEntity obj = getEntityByMoveToFirst(cursor);
    	cursor.close();
    	db.close();
    	return obj;
    }
    
    /**
     * 查询所有记录
     */
    public synchronized List<TrainingCountEntity> queryAll() {
    	// Returns all rows sorted by ascending id, or an empty list when the table is empty.
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
    	Cursor cursor = db.query(TABLE_NAME, 
        		null, 
        		null,
        		null,
        		null, null, "id asc");
    	List<TrainingCountEntity> list = convertToList(cursor);
    	cursor.close();
    	db.close();
    	return list;
    }
    
    /**
     * Iterates from the first row to the last, adding one entity per row; with no rows the loop
     * never runs and the list is empty.
     */
    private List<TrainingCountEntity> convertToList(Cursor cursor){
    	List<TrainingCountEntity> fileList = new ArrayList<TrainingCountEntity>();
        if (cursor.moveToFirst()) {
        	fileList = new ArrayList<TrainingCountEntity>();
            do {
            	TrainingCountEntity obj = getEntity(cursor);
            	fileList.add(obj);
            } while (cursor.moveToNext());
        }
        return fileList;
    }
    
    /**
     * Uses only the first row; later rows of the cursor are ignored.
     */
    private TrainingCountEntity getEntityByMoveToFirst(Cursor cursor) {
    	TrainingCountEntity obj = null;
    	if (cursor.moveToFirst()){
    		obj = getEntity(cursor);
        }
    	return obj;
    }
    
    /**
     * The single place where a row is mapped to an entity, shared by both read methods.
     */
    private TrainingCountEntity getEntity(Cursor cursor) {
    	return DBUtil.getObject(cursor, TrainingCountEntity.class);
    }
    
	/**
	 * 插入数据
	 * 
	* @param info
	 */
	public synchronized long insert(TrainingCountEntity info){
		// Returns 0 for a null entity and -1 if SQLite rejects the insert, otherwise the new row
		// id.
		long rowId = 0;
		if(info!=null){
			ContentValues values = DBUtil.getContentValues(info);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			rowId= db.insert(TABLE_NAME, null, values);
			db.close();
		}
		return rowId;
	}
	
    /**
     * True only if a row was removed, so deleting an id twice returns true and then false.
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
    public synchronized boolean update(TrainingCountEntity info){
		int count = 0;
		if(info!=null){
			ContentValues values = DBUtil.getContentValues(info);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// Matches on the entity's id and overwrites the columns taken from getContentValues;
			// an unknown id gives 0 rows and false.
			count = db.update(TABLE_NAME, values, "id = ?",new String[]{info.getId()});
			db.close();
		}
		return count>0;
	}
    
    
    public final static  String DATABASE_NAME = "training_count.db";
    
    public final static  String TABLE_NAME = "training_count_table";

    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context)
        {
            // Schema version 10; raising it makes the next open run onUpgrade and wipe the table.
            super(context, DATABASE_NAME, null, 10);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            onCreateTables(db);
        }
        
        public void onCreateTables(SQLiteDatabase db) {
        	// The DOUBLE type name gives trainingTimes REAL affinity in SQLite, so fractional
        	// values keep their fraction.
        	db.execSQL("CREATE TABLE "+TABLE_NAME+" (" +
    		"id INTEGER PRIMARY KEY," +
    		"mpId TEXT," +
    		"trainingTimes DOUBLE " +
    		");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Upgrade drops every stored row before recreating the table empty.
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
            onCreate(db);
        }
    }
}
