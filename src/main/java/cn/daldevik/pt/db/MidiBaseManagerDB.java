/*
 * Stores MIDI records (mpId, file name, name, local and example URLs, training count and times,
 * speed, config and photo paths) in a SQLite file of their own and maps them to and from
 * MidiEntity through DBUtil. Callers share one instance from getInstance, and each synchronized
 * method opens the database, runs one query or statement and closes it. The two list-matching
 * methods read the whole table into memory and pair rows with caller-supplied MidiInfoEntity items
 * by mpId, one returning the matched rows and the other copying name and training count onto the
 * items.
 */
package cn.daldevik.pt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.pt.entity.MidiEntity;
import cn.daldevik.pt.entity.MidiInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MidiBaseManagerDB
 */
public class MidiBaseManagerDB {

    public static final String DATABASE_NAME = "midi_data.db";
    public static final String TABLE_NAME = "midi_data_table";

    private static MidiBaseManagerDB managerDB;
    private DatabaseHelper databaseHelper;

    /*
     * Implementation of singleton design pattern
     */
    public static synchronized MidiBaseManagerDB getInstance(Context context) {
        // The first caller's context builds the helper; later contexts are ignored.
        if (managerDB == null) {
            managerDB = new MidiBaseManagerDB(context);
        }
        return managerDB;
    }


    private MidiBaseManagerDB(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public synchronized MidiEntity getById(String id) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, "id=?", new String[]{id}, null, null, null);

        MidiEntity obj = this.getEntityByMoveToFirst(cursor);

        cursor.close();
        db.close();
        return obj;

    }

    /**
     * mpId is not unique in the schema, so only the first row of the unordered result is returned;
     * null when none matches.
     */
    public synchronized MidiEntity getByMpId(String mpId) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, "mpId=?", new String[]{mpId}, null, null, null);

        MidiEntity obj = this.getEntityByMoveToFirst(cursor);

        cursor.close();
        db.close();
        return obj;

    }

    public synchronized List<MidiEntity> queryAll() {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id asc");

        List<MidiEntity> fileList = convertToList(cursor);

        cursor.close();
        db.close();
        return fileList;

    }

    /**
     * Returns null for a null or empty infoList, otherwise a list in infoList order holding, for
     * each item, the lowest-id row with the same mpId; items without a match are skipped. For
     * example, item mpIds A, B, A against rows 1 with A and 2 with C give row 1 twice.
     */
    public synchronized List<MidiEntity> getByInfo(List<MidiInfoEntity> infoList) {

        if (infoList == null || infoList.size() < 1) {
            return null;
        }

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        // The whole table is loaded once and the matching runs after the database is closed,
        // costing items times rows comparisons.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id asc");

        List<MidiEntity> fileList = convertToList(cursor);

        cursor.close();
        db.close();

        List<MidiEntity> list = new ArrayList<MidiEntity>();


        for (int i = 0; i < infoList.size(); i++) {
            MidiInfoEntity info = infoList.get(i);
            String infoMpId = info.getMpId();

            for (int j = 0; j < fileList.size(); j++) {
                MidiEntity midi = fileList.get(j);
                String midiMpId = midi.getMpId();

                // Rows with a null mpId never match, and since equals(null) is false, items with a
                // null mpId never match either.
                if (midiMpId != null) {
                    if (midiMpId.equals(infoMpId)) {

                        list.add(midi);
                        break;
                    }
                }
            }
        }

        return list;

    }

    /**
     * Returns null for a null or empty infoList; otherwise the matched items themselves, in
     * infoList order, each given the name and training count of the lowest-id row sharing its
     * mpId. Unmatched items are left unchanged and are omitted from the result.
     */
    public synchronized List<MidiInfoEntity> getMidiInfoNameByInfo(List<MidiInfoEntity> infoList) {

        if (infoList == null || infoList.size() < 1) {
            return null;
        }

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id asc");

        List<MidiEntity> fileList = convertToList(cursor);

        cursor.close();
        db.close();

        List<MidiInfoEntity> list = new ArrayList<MidiInfoEntity>();


        for (int i = 0; i < infoList.size(); i++) {
            MidiInfoEntity info = infoList.get(i);
            String infoMpId = info.getMpId();

            for (int j = 0; j < fileList.size(); j++) {
                MidiEntity midi = fileList.get(j);
                String midiMpId = midi.getMpId();

                if (midiMpId != null) {
                    if (midiMpId.equals(infoMpId)) {

                        // This writes to the caller's own objects, so the change is visible
                        // through infoList as well as through the returned list.
                        info.setName(midi.getName());
                        info.setTrainingCount(midi.getTrainingCount());

                        list.add(info);
                        break;
                    }
                }
            }
        }

        return list;

    }


    private List<MidiEntity> convertToList(Cursor cursor) {
        List<MidiEntity> fileList = new ArrayList<MidiEntity>();
        if (cursor.moveToFirst()) {
            fileList = new ArrayList<MidiEntity>();
            do {
                MidiEntity obj = this.getEntity(cursor);
                fileList.add(obj);
            } while (cursor.moveToNext());
        }
        return fileList;
    }

    private MidiEntity getEntityByMoveToFirst(Cursor cursor) {

        MidiEntity obj = null;

        if (cursor.moveToFirst()) {

            obj = this.getEntity(cursor);

        }

        return obj;

    }

    private MidiEntity getEntity(Cursor cursor) {

        return DBUtil.getObject(cursor, MidiEntity.class);
    }

    /**
     * Null input returns 0 without opening the database; a rejected row gives -1, otherwise the
     * new id, because id is an INTEGER PRIMARY KEY.
     */
    public synchronized long insert(MidiEntity info) {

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

    public synchronized boolean update(MidiEntity info) {

        int count = 0;

        if (info != null) {

            ContentValues values = DBUtil.getContentValues(info);

            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            // The update is keyed on info.getId(); false when no stored row has that id or info is
            // null.
            count = db.update(TABLE_NAME, values, "id = ?", new String[]{info.getId()});

            db.close();
        }
        return count <= 0 ? false : true;
    }


    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {

            // MIDI_DATABASE_VERSION is also used by MyMidiAlbumManagerDB, so raising it upgrades
            // both files.
            super(context, DATABASE_NAME, null, DBConstants.MIDI_DATABASE_VERSION); // database

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            this.onCreateTables(db);

        }

        public void onCreateTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE "
                    + TABLE_NAME
                    + " (" + "id INTEGER PRIMARY KEY,"
                    + "mpId TEXT,"
                    + "fileName TEXT," + "name TEXT,"
                    + "localUrl TEXT," + "trainingCount INTEGER,"
                    + "speed INTEGER," + "trainingTimes DOUBLE,"
                    + "exampleUrl TEXT," + "configPath TEXT,"
                    + "photoPath TEXT"
                    + ");");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {// update

            // All stored MIDI records are lost on upgrade, and the table comes back empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            onCreate(db);// create
        }
    }


}
