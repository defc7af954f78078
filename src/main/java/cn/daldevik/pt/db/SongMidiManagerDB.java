/*
 * Stores MIDI song records in their own SQLite database file through one shared instance. Each
 * public method opens the database from the helper, runs one query, insert, update or delete
 * against the single table, then closes the cursor and the database before returning. All public
 * instance methods are synchronized, so calls on the shared instance never overlap while one of
 * them is opening or closing the database. Rows become entities through getEntity and
 * DBUtil.getObject, and entities become column values through DBUtil.getContentValues. The nested
 * helper creates the table on first open and recreates it empty when the schema version number
 * rises.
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

/**
 * midi文件数据库
 */
public class SongMidiManagerDB {
	
	/**
	 * Created lazily on first request; every caller then shares it and its one helper.
	 */
	private static SongMidiManagerDB managerDB;
	
    /**
     * Synchronized so two threads cannot both see null and build two instances; the context from
     * the first call is kept and later contexts are ignored.
     */
    public static synchronized SongMidiManagerDB getInstance(Context context) {
        if(managerDB==null){
        	managerDB = new SongMidiManagerDB(context);
        }
		return managerDB;
    }

    private DatabaseHelper databaseHelper;
    
    private SongMidiManagerDB(Context context) {
    	 databaseHelper = new DatabaseHelper(context);
    }
    
    /**
     * Returns the first row whose id matches, or null when none does; the id is bound as text, and
     * the key column's integer affinity lets "7" match row 7.
     */
    public synchronized MidiInfoEntity getById(String id) {
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
    	Cursor cursor = db.query(TABLE_NAME, 
        		null,
        		"id=?",
        		new String[]{id},
        		null, null, null);
    	MidiInfoEntity obj = getEntityByMoveToFirst(cursor);
    	cursor.close();
    	// The cursor is closed before the database, and the entity has already been built from the
    	// row, so closing loses nothing.
    	db.close();
    	return obj;
    }
    
    
    /**
     * Returns every row with this typeId in no stated order; with no match it returns an empty
     * list, not null.
     */
    public synchronized List<MidiInfoEntity> getByTypeId(String typeId) {
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
    	Cursor cursor = db.query(TABLE_NAME, 
        		null,
        		"typeId=?",
        		new String[]{typeId},
        		null, null, null);
    	List<MidiInfoEntity> list = convertToList(cursor);
    	cursor.close();
    	db.close();
    	return list;
    }
    
    
    
    
    /**
     * Narrows getByTypeId to one album, because a row must equal both strings to be returned.
     */
    public synchronized List<MidiInfoEntity> getByTypeIdAndAlbumId(String typeId,String albumId){
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
    	Cursor cursor = db.query(TABLE_NAME, 
        		null,
        		"typeId=? AND albumId=?",
        		new String[]{typeId,albumId},
        		null, null, null);
    	List<MidiInfoEntity> list = convertToList(cursor);
    	cursor.close();
    	db.close();
    	return list;
    }
    
    /**
     * 查询所有的文件
     */
    public synchronized List<MidiInfoEntity> queryAll() {
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
    	// Ordered by id ascending, so rows stored with ids 3, 1, 2 come back as 1, 2, 3.
    	Cursor cursor = db.query(TABLE_NAME, 
        		null, 
        		null,
        		null,
        		null, null, "id asc");
    	List<MidiInfoEntity> list = convertToList(cursor);
    	cursor.close();
    	db.close();
    	return list;
    }
    
    /**
     * Walks the cursor from its first row to its last and builds one entity per row; an empty
     * result skips the loop and yields an empty list.
     */
    private List<MidiInfoEntity> convertToList(Cursor cursor){
    	List<MidiInfoEntity> fileList = new ArrayList<MidiInfoEntity>();
        if (cursor.moveToFirst()) {
        	fileList = new ArrayList<MidiInfoEntity>();
            do {
            	MidiInfoEntity obj = getEntity(cursor);
            	fileList.add(obj);
            } while (cursor.moveToNext());
        }
        return fileList;
    }
    
    /**
     * Reads only the cursor's first row, so a query matching several rows yields just one; null
     * means no row matched.
     */
    private MidiInfoEntity getEntityByMoveToFirst(Cursor cursor) {
    	MidiInfoEntity obj = null;
    	if (cursor.moveToFirst()){
    		obj = getEntity(cursor);
        }
    	return obj;
    }
    
    /**
     * Every read path turns rows into entities here, so changing the mapping changes all queries
     * at once.
     */
    private MidiInfoEntity getEntity(Cursor cursor) {
    	return DBUtil.getObject(cursor, MidiInfoEntity.class);
    }
    
	/**
	 * 插入数据
	 * 
	* @param info
	 */
	public synchronized long insert(MidiInfoEntity info){
		// Stays 0 when info is null; SQLiteDatabase.insert returns -1 on failure, so callers can
		// tell the two cases apart.
		long rowId = 0;
		if(info!=null){
			ContentValues values = DBUtil.getContentValues(info);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// If the values carry no id, SQLite fills the integer primary key and returns it as
			// the row id.
			rowId= db.insert(TABLE_NAME, null, values);
			db.close();
		}
		return rowId;
	}
	
    /**
     * True only when at least one row was removed; an absent id gives a count of 0 and therefore
     * false.
     */
    public synchronized boolean delete(String id) {
    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	long count = db.delete(TABLE_NAME, "id = ?", new String[]{id});
    	db.close();
    	return count>0;
    }
    
    
    /**
     * Removes every row of this type in one statement, across all albums.
     */
    public synchronized boolean deleteByTypeId(String typeId) {
    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	long count = db.delete(TABLE_NAME, "typeId = ?", new String[]{typeId});
    	db.close();
    	return count>0;
    }
    
    
    /**
     * Both conditions must hold, so rows of the same type in other albums remain.
     */
    public synchronized boolean deleteByTypeIdAndAlbumId(String typeId,String albumId) {
    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	long count = db.delete(TABLE_NAME, "typeId = ? AND albumId = ?", new String[]{typeId,albumId});
    	db.close();
    	return count>0;
    }
    
    /**
     * 更新数据
     * 
    * @param info
     */
    public synchronized boolean update(MidiInfoEntity info){
		int count = 0;
		if(info!=null){
			ContentValues values = DBUtil.getContentValues(info);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// The row is found by the entity's own id and all its columns are rewritten; an id
			// matching no row changes nothing and returns false.
			count = db.update(TABLE_NAME, values, "id = ?",new String[]{info.getId()});
			db.close();
		}
		return count>0;
	}
    
    
    public final static  String DATABASE_NAME = "song_midi_info.db";
    
    public final static  String TABLE_NAME = "song_midi_info_table";

    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context)
        {
            // Version 11 is compared with the version stored in the file; raising it makes the
            // next open run onUpgrade.
            super(context, DATABASE_NAME, null, 11);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            onCreateTables(db);
        }
        
        public void onCreateTables(SQLiteDatabase db) {
        	// Because id is INTEGER PRIMARY KEY, it aliases SQLite's rowid and is assigned
        	// automatically when an insert leaves it out.
        	db.execSQL("CREATE TABLE "+TABLE_NAME+" (" +
    		"id INTEGER PRIMARY KEY," +
    		"mpId TEXT," +
    		"typeId TEXT," +
    		"albumId TEXT," +
    		"remark TEXT," +
    		"name TEXT," +
    		"trainingCount INTEGER" +
    		");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Drops the table with all its rows and recreates it empty, so no data survives a
            // version change.
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
            onCreate(db);
        }
    }
}
