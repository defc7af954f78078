/*
 * Stores one high-pitch flag per mpId in a SQLite file of its own and converts rows to and from
 * HighPitchRecordEntity through DBUtil. Callers share one instance from getInstance, whose
 * synchronized methods each open the database from the helper, run one query or statement and
 * close it again. Reads go through getEntityByMoveToFirst, which gives one entity or null, or
 * through convertToList, which gives a list that may be empty. Writes report success through a row
 * id or a count of affected rows.
 */
package cn.daldevik.pt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.pt.entity.HighPitchRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: HighPitchRecordManagerDB
 */
public class HighPitchRecordManagerDB {

    public static final String DATABASE_NAME = "high_pitch.db";
    public static final String TABLE_NAME = "high_pitch_table";

    private static HighPitchRecordManagerDB managerDB;
    private DatabaseHelper databaseHelper;

    /*
     * Implementation of singleton design pattern
     */
    public static synchronized HighPitchRecordManagerDB getInstance(Context context) {
        // The first caller's context is kept for the helper; later contexts are ignored.
        if (managerDB == null) {
            managerDB = new HighPitchRecordManagerDB(context);
        }
        return managerDB;
    }


    private HighPitchRecordManagerDB(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * id is the primary key, so this yields one entity or null.
     */
    public synchronized HighPitchRecordEntity getById(String id) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, "id=?", new String[]{id}, null, null, null);

        HighPitchRecordEntity obj = this.getEntityByMoveToFirst(cursor);

        cursor.close();
        db.close();
        return obj;

    }

    public synchronized List<HighPitchRecordEntity> queryAll() {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        // Sorted by id ascending, so ids 3, 1, 2 come back as 1, 2, 3.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id asc");

        List<HighPitchRecordEntity> fileList = convertToList(cursor);

        cursor.close();
        db.close();
        return fileList;

    }

    private List<HighPitchRecordEntity> convertToList(Cursor cursor) {
        List<HighPitchRecordEntity> fileList = new ArrayList<HighPitchRecordEntity>();
        // An empty cursor skips the loop, leaving an empty list rather than null.
        if (cursor.moveToFirst()) {
            fileList = new ArrayList<HighPitchRecordEntity>();
            do {
                HighPitchRecordEntity obj = this.getEntity(cursor);
                fileList.add(obj);
            } while (cursor.moveToNext());
        }
        return fileList;
    }

    private HighPitchRecordEntity getEntityByMoveToFirst(Cursor cursor) {

        HighPitchRecordEntity obj = null;

        // Any rows after the first are ignored.
        if (cursor.moveToFirst()) {

            obj = this.getEntity(cursor);

        }

        return obj;

    }

    private HighPitchRecordEntity getEntity(Cursor cursor) {

        return DBUtil.getObject(cursor, HighPitchRecordEntity.class);
    }

    /**
     * Returns 0 for null input without touching the database, -1 if SQLite rejects the row,
     * otherwise the new id, since id is an INTEGER PRIMARY KEY.
     */
    public synchronized long insert(HighPitchRecordEntity info) {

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

        // Removes at most one row because id is unique; true only if one went.
        long count = db.delete(TABLE_NAME, "id = ?", new String[]{id});

        db.close();

        return count > 0;

    }

    public synchronized boolean update(HighPitchRecordEntity info) {

        int count = 0;

        if (info != null) {

            ContentValues values = DBUtil.getContentValues(info);

            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            // Rows are matched by info.getId(); when no row has that id, nothing is written and
            // false is returned.
            count = db.update(TABLE_NAME, values, "id = ?", new String[]{info.getId()});

            db.close();
        }
        return count <= 0 ? false : true;
    }


    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {

            // The version comes from the constant shared with ClassroomRecordManagerDB, so a
            // change upgrades both files.
            super(context, DATABASE_NAME, null, DBConstants.DATABASE_VERSION); // database

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            this.onCreateTables(db);

        }

        public void onCreateTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE "
                    + TABLE_NAME
                    + " (" + "id INTEGER PRIMARY KEY,"
                    + "mpId TEXT," + "highPitchFlag INTEGER "
                    + ");");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {// update

            // Upgrading discards all stored flags, so a new column added in onCreateTables reaches
            // existing files only after the version is raised.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            onCreate(db);// create
        }
    }


}
