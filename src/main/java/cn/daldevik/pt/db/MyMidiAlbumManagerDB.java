/*
 * Keeps the user's MIDI album entries (name, count, photo path, typeId) in a SQLite file of their
 * own and maps rows to and from MyAlbumEntity through DBUtil. Callers share one instance from
 * getInstance, whose synchronized methods each open the database from the helper, run one query or
 * statement and close it before returning. Besides lookups by id and by typeId, rows can be
 * removed singly, by typeId, or all at once.
 */
package cn.daldevik.pt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.pt.entity.MyAlbumEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MyMidiAlbumManagerDB
 */
public class MyMidiAlbumManagerDB {

    public static final String DATABASE_NAME = "my_midi_album.db";
    public static final String TABLE_NAME = "my_midi_album_table";

    private static MyMidiAlbumManagerDB managerDB;
    private DatabaseHelper databaseHelper;

    /*
     * Implementation of singleton design pattern
     */
    public static synchronized MyMidiAlbumManagerDB getInstance(Context context) {
        // Only the first call's context is used to build the helper.
        if (managerDB == null) {
            managerDB = new MyMidiAlbumManagerDB(context);
        }
        return managerDB;
    }


    private MyMidiAlbumManagerDB(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * id is the primary key, so the result is one entity or null.
     */
    public synchronized MyAlbumEntity getById(String id) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, "id=?", new String[]{id}, null, null, null);

        MyAlbumEntity obj = this.getEntityByMoveToFirst(cursor);

        cursor.close();
        db.close();
        return obj;

    }

    /**
     * Several albums can share a typeId, so this returns all of them in no fixed order, or an
     * empty list when none match.
     */
    public synchronized List<MyAlbumEntity> getByTypeId(String typeId) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, "typeId=?", new String[]{typeId}, null, null, null);

        List<MyAlbumEntity> fileList = convertToList(cursor);

        cursor.close();
        db.close();
        return fileList;

    }

    public synchronized List<MyAlbumEntity> queryAll() {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        // Sorted by id ascending; an empty table yields an empty list.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id asc");

        List<MyAlbumEntity> fileList = convertToList(cursor);

        cursor.close();
        db.close();
        return fileList;

    }


    private List<MyAlbumEntity> convertToList(Cursor cursor) {
        List<MyAlbumEntity> fileList = new ArrayList<MyAlbumEntity>();
        // An empty cursor skips the loop, so the empty list is returned, never null.
        if (cursor.moveToFirst()) {
            fileList = new ArrayList<MyAlbumEntity>();
            do {
                MyAlbumEntity obj = this.getEntity(cursor);
                fileList.add(obj);
            } while (cursor.moveToNext());
        }
        return fileList;
    }

    private MyAlbumEntity getEntityByMoveToFirst(Cursor cursor) {

        MyAlbumEntity obj = null;

        if (cursor.moveToFirst()) {

            obj = this.getEntity(cursor);

        }

        return obj;

    }

    private MyAlbumEntity getEntity(Cursor cursor) {

        return DBUtil.getObject(cursor, MyAlbumEntity.class);
    }

    /**
     * Gives 0 for null input without opening the database, -1 if SQLite rejects the row, otherwise
     * the new id, since id is an INTEGER PRIMARY KEY.
     */
    public synchronized long insert(MyAlbumEntity info) {

        long rowId = 0;

        if (info != null) {

            ContentValues values = DBUtil.getContentValues(info);

            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            rowId = db.insert(TABLE_NAME, null, values);

            db.close();

        }
        return rowId;
    }

    public synchronized boolean delete(String id) {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        long count = db.delete(TABLE_NAME, "id = ?", new String[]{id});

        db.close();

        return count > 0;

    }

    public synchronized boolean deleteAll() {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // A null where clause matches every row, emptying the table while keeping its schema.
        long count = db.delete(TABLE_NAME, null, null);

        db.close();

        return count > 0;

    }

    public synchronized boolean deleteByTypeId(String typeId) {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // Removes every album with this typeId, from none to many rows; true when the count is
        // above zero.
        long count = db.delete(TABLE_NAME, "typeId = ?", new String[]{typeId});

        db.close();

        return count > 0;

    }

    public synchronized boolean update(MyAlbumEntity info) {

        int count = 0;

        if (info != null) {

            ContentValues values = DBUtil.getContentValues(info);

            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            // Keyed on info.getId(); a null entity or an id with no stored row returns false
            // without inserting.
            count = db.update(TABLE_NAME, values, "id = ?", new String[]{info.getId()});

            db.close();
        }
        return count <= 0 ? false : true;
    }


    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {

            // The version is shared with MidiBaseManagerDB through MIDI_DATABASE_VERSION, so
            // raising it upgrades both files.
            super(context, DATABASE_NAME, null, DBConstants.MIDI_DATABASE_VERSION); // database

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            this.onCreateTables(db);

        }

        public void onCreateTables(SQLiteDatabase db) {
            // typeId is stored as TEXT, and getByTypeId and deleteByTypeId compare against it.
            db.execSQL("CREATE TABLE "
                    + TABLE_NAME
                    + " (" + "id INTEGER PRIMARY KEY," + "name TEXT," + "count INTEGER," + "photoPath TEXT," + "typeId TEXT"
                    + ");");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {// update

            // An upgrade drops every album row; the table is then recreated empty through
            // onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            onCreate(db);// create
        }
    }


}
