package cn.daldevik.pt.db;

/**
 * @ClassName: DBConstants
 */
public final class DBConstants {

    /**
     * Used by classroom_record.db and high_pitch.db; raising it wipes both.
     */
    public static final int DATABASE_VERSION = 10;

    /**
     * Used by midi_data.db and my_midi_album.db.
     */
    public static final int MIDI_DATABASE_VERSION = 11;// midi data db version

}
