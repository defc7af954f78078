/*
 * Keeps classroom recording rows (audio and file names, length, play and local URLs, created and
 * updated dates, uid) in a SQLite file of their own, and maps them to and from
 * ClassroomRecordEntity through DBUtil. The single instance from getInstance owns a
 * DatabaseHelper, and every public instance method is synchronized on it, so calls run one at a
 * time. Each call that reaches the database opens it from the helper, runs one statement, then
 * closes the cursor and the database before returning. Single lookups return an entity or null,
 * and lists are never null.
 */
package cn.daldevik.pt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.pt.entity.ClassroomRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ClassroomRecordManagerDB
 */
public class ClassroomRecordManagerDB {

    public static final String DATABASE_NAME = "classroom_record.db";
    public static final String TABLE_NAME = "classroom_record_table";

    private static ClassroomRecordManagerDB managerDB;
    private DatabaseHelper databaseHelper;

    /*
     * Implementation of singleton design pattern
     */
    public static synchronized ClassroomRecordManagerDB getInstance(Context context) {
        // Only the context from the first call builds the helper; contexts passed on later calls
        // are ignored.
        if (managerDB == null) {
            managerDB = new ClassroomRecordManagerDB(context);
        }
        return managerDB;
    }


    private ClassroomRecordManagerDB(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * id is the INTEGER PRIMARY KEY, so at most one row matches; returns null when none does.
     */
    public synchronized ClassroomRecordEntity getById(String id) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, "id=?", new String[]{id}, null, null, null);

        ClassroomRecordEntity obj = this.getEntityByMoveToFirst(cursor);

        // The entity is built before the cursor closes, and the cursor closes before the database
        // it reads from.
        cursor.close();
        db.close();
        return obj;

    }

    /**
     * uid has no unique constraint, so when several rows share it only the first row of the
     * unordered result comes back; null when none matches.
     */
    public synchronized ClassroomRecordEntity getByUid(String uid) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, "uid=?", new String[]{uid}, null, null, null);

        ClassroomRecordEntity obj = this.getEntityByMoveToFirst(cursor);

        cursor.close();
        db.close();
        return obj;

    }


    public synchronized List<ClassroomRecordEntity> queryAll() {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        // Sorted by id descending, so ids 1, 2, 3 come back as 3, 2, 1; an empty table yields an
        // empty list.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id desc");

        List<ClassroomRecordEntity> fileList = convertToList(cursor);

        cursor.close();
        db.close();
        return fileList;

    }

    /**
     * moveToFirst is false on an empty cursor, which skips the loop and returns the empty list.
     */
    private List<ClassroomRecordEntity> convertToList(Cursor cursor) {
        List<ClassroomRecordEntity> fileList = new ArrayList<ClassroomRecordEntity>();
        if (cursor.moveToFirst()) {
            fileList = new ArrayList<ClassroomRecordEntity>();
            do {
                ClassroomRecordEntity obj = this.getEntity(cursor);
                fileList.add(obj);
            } while (cursor.moveToNext());
        }
        return fileList;
    }

    private ClassroomRecordEntity getEntityByMoveToFirst(Cursor cursor) {

        ClassroomRecordEntity obj = null;

        if (cursor.moveToFirst()) {

            obj = this.getEntity(cursor);

        }

        return obj;

    }

    private ClassroomRecordEntity getEntity(Cursor cursor) {

        return DBUtil.getObject(cursor, ClassroomRecordEntity.class);
    }

    /**
     * A null entity returns 0 without opening the database; otherwise the result is the new row
     * id, or -1 when SQLite rejects the insert, for example because a key in values names no
     * column. Because id is an INTEGER PRIMARY KEY, the row id equals the stored id.
     */
    public synchronized long insert(ClassroomRecordEntity info) {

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

    /**
     * Matches on info.getId() and never inserts, so a null entity or an id with no stored row
     * gives false.
     */
    public synchronized boolean update(ClassroomRecordEntity info) {

        int count = 0;

        if (info != null) {

            ContentValues values = DBUtil.getContentValues(info);

            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            count = db.update(TABLE_NAME, values, "id = ?", new String[]{info.getId()});

            db.close();
        }
        return count <= 0 ? false : true;
    }


    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {

            // This version is shared with HighPitchRecordManagerDB, so raising it upgrades both
            // files.
            super(context, DATABASE_NAME, null, DBConstants.DATABASE_VERSION); // database

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            this.onCreateTables(db);

        }

        public void onCreateTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE "
                    + TABLE_NAME
                    + " (" + "id INTEGER PRIMARY KEY," + "audioName TEXT,"
                    + "fileName TEXT," + "audioLength TEXT,"
                    + "playUrl TEXT," + "createdDate TEXT,"
                    + "updatedDate TEXT," + "uid TEXT," + "localUrl TEXT"
                    + ");");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {// update

            // Runs when the stored version is below the helper's version; every stored record is
            // dropped before the empty table is rebuilt.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            onCreate(db);// create
        }
    }


}
