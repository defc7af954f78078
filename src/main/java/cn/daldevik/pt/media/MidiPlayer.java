/*
 * Plays a MIDI file from a file path, an asset path or a raw resource through a MediaPlayer, and
 * jumps, repeats or stops inside it using a list of MidiArrayModel segments that carry start and
 * end times, cursor, point_to and tonality. seekStart, seekHigt and seekLow pick segments ahead of
 * time, and prepare applies them after building the player, then clears them. start launches a
 * timer task that loops while playing, holding sysObject. That loop performs the armed jump, a
 * one-time repeat and the end stop, and reports the position to the callback. pause and release
 * end that loop, so the order of calls is: pick targets, prepare, then start.
 */
package cn.daldevik.pt.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import cn.daldevik.pt.media.midi.MidiFile;
import cn.daldevik.pt.media.midi.model.MidiArrayModel;
import cn.daldevik.pt.utils.SLog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MidiPlayer {

    /**
     * prepare replaces this and release sets it to null; the timer loop reads it only while
     * holding sysObject.
     */
    private MediaPlayer mMediaPlayer;

    private String mMidiPath;
    /**
     * Set only by the five-argument constructor; prepare uses it to choose between an asset
     * descriptor and a plain path.
     */
    private boolean mIsAssets;
    private Context mContext;
    /**
     * Used by prepare only when mMidiPath is null.
     */
    private int mMidiRes;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    /**
     * Set only by the five-argument constructor; seek, seekHigt, seekLow, seekEnd and seekStart
     * all iterate it.
     */
    private List<MidiArrayModel> mMidArrays;
    /**
     * While true, the timer loop skips its one-time repeat branch.
     */
    private boolean mIsRepeat;
    /**
     * Armed jump source: the jump fires 50 ms before this segment's end time.
     */
    private MidiArrayModel currentMidArray;


    public MidiPlayer(Context context, String midiPath, MidiPlayerCallBack callBack) {
        mContext = context;
        mMidiPath = midiPath;
        mCallBack = callBack;
        mIsRepeat = false;

    }

    public MidiPlayer(Context context, String midiPath, List<MidiArrayModel> midArrays, MidiPlayerCallBack callBack,
                      boolean isAssets) {
        mContext = context;
        mMidiPath = midiPath;
        mMidArrays = midArrays;
        mCallBack = callBack;
        mIsAssets = isAssets;
        mIsRepeat = false;

    }

    /**
     * Returns null when the file cannot be read, after printing the stack trace.
     */
    private MidiFile getMidiFile(String midiPath) {
        File file = new File(midiPath);
        MidiFile midi = null;
        try {
            midi = new MidiFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return midi;
    }


    public void setPath(int midiRes) {
        mMidiRes = midiRes;
    }

    public void setPath(String midiPath) {
        mMidiPath = midiPath;
    }

    public void prepareAndStart() throws Exception {
        prepare();
        start();
    }

    /**
     * Needs prepare first, since it dereferences mMediaPlayer. isTimeLoop is set before startTimer
     * because the task's loop checks it on entry.
     */
    public void start() {
        mMediaPlayer.start();
        mMediaPlayer.pause();
        mMediaPlayer.start();
        isTimeLoop = true;
        startTimer();
    }

    /**
     * Tears down any earlier player and task, builds a new one and applies the pending seek
     * targets. The targets are cleared afterwards, so the next prepare starts from the beginning
     * unless they are set again.
     */
    public void prepare() throws Exception {
        mDuration = -1;
        mCurrentPosition = 0;
        // As in release, the polling loop is ended first and the player released under its lock.
        isTimeLoop = false;
        synchronized (sysObject) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        // Stops the old polling task so it no longer touches the player being replaced.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mMidiPath != null) {
            try {
                mMediaPlayer = new MediaPlayer();
                if (mIsAssets) {
                    // An asset is read through its descriptor plus start offset and length. The
                    // descriptor is closed once setDataSource has taken it.
                    AssetFileDescriptor assetFileDescritor = mContext.getAssets().openFd(mMidiPath);
                    mMediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(),
                            assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
                    assetFileDescritor.close();
                } else {
                    mMediaPlayer.setDataSource(mMidiPath);
                }
                mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                // The wrapper reads mOnCompletionListener at completion time, so a listener set
                // after prepare still takes effect here.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(mp);
                        }
                    }
                });
                mMediaPlayer.prepare();
                repeatMidArray = null;
                // The start target applies only if its index is past the low index; mLowNum is -1
                // when no low target was found. A high target wins when its index is past the
                // start index. Example: start 4, low 2, high 6 seeks to the high segment. The
                // chosen segment becomes repeatMidArray, so it plays once more.
                if (isSeekStart && mStartNum > mLowNum) {
                    if (isSeekHigt && mStartNum > mHigtNum) {
                        seekTo(higtMidArray.getStart_time());
                        // Also makes getCurrentPosition report the target, and holds back
                        // callbacks until playback reaches it.
                        mCurrentPosition = higtMidArray.getStart_time();
                        repeatMidArray = higtMidArray;

                    } else {
                        seekTo(startMidArray.getStart_time());
                        mCurrentPosition = startMidArray.getStart_time();
                        repeatMidArray = startMidArray;

                    }
                } else if (isSeekLow) {
                    seekTo(lowMidArray.getStart_time());
                    mCurrentPosition = lowMidArray.getStart_time();
                    repeatMidArray = lowMidArray;
                }
                // Every target is one-shot and is reset after each prepare.
                startMidArray = null;
                isSeekStart = false;
                mStartNum = -1;
                lowMidArray = null;
                isSeekLow = false;
                mLowNum = -1;
                higtMidArray = null;
                isSeekHigt = false;
                mHigtNum = -1;

            } catch (Exception e) {
                throw e;
            }

        } else {
            // MediaPlayer.create returns an already prepared player, or null on failure.
            mMediaPlayer = MediaPlayer.create(mContext, mMidiRes);
            if (mMediaPlayer == null) {
                throw new IOException("cannot create player for resource " + mMidiRes);
            }
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        }
        // A snapshot taken at prepare time; getDuration asks the player live.
        duration = mMediaPlayer.getDuration();
    }

    public int duration;

    /**
     * The timer loop also calls this while holding sysObject. Java locks are reentrant, so that
     * call does not block.
     */
    public void release() {
        isTimeLoop = false;
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }

        synchronized (sysObject) {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;

            }
            repeatMidArray = null;
        }
    }

    /**
     * Ends the loop and cancels the timer; start creates a new Timer and task.
     */
    public void pause() {
        isTimeLoop = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Index in mMidArrays to jump to; -1 means no jump is armed.
     */
    private int seekIndex = -1;
    private MidiArrayModel endMidArray;
    /**
     * Segment replayed once from its start when its end is reached; null means no repeat.
     */
    private MidiArrayModel repeatMidArray;
    /**
     * Volatile because caller threads write it and the timer thread reads it.
     */
    private volatile boolean isTimeLoop;

    private void startTimer() {
        mTimer = new Timer();
        // Scheduled once with no delay, the task itself keeps looping until playback stops or
        // isTimeLoop turns false. Each pass tries the jump first, then the repeat, then the end
        // stop.
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                synchronized (sysObject) {
                    while (isTimeLoop && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        int position = mMediaPlayer.getCurrentPosition();

                        // Fires 50 ms before the current segment ends, only while the target index
                        // is valid and, when an end is set, not past mEndNum. Jumping cancels any
                        // pending repeat.
                        if (isSeek && seekIndex != -1 && currentMidArray != null && mMediaPlayer != null
                                && position >= currentMidArray.getEnd_time() - 50 && seekIndex < mMidArrays.size()
                                && (!isSeekEnd || seekIndex <= mEndNum)) {
                            log("MidiPlayer", "MidiPlayer seekTo index:" + mMidArrays.get(seekIndex).getCursor());
                            seekTo(mMidArrays.get(seekIndex));
                            seekIndex = -1;
                            isSeek = false;
                            repeatMidArray = null;
                            continue;
                        } else if (!mIsRepeat && repeatMidArray != null && mMediaPlayer != null
                                && (position >= repeatMidArray.getEnd_time() - 50)) {
                            seekTo(repeatMidArray.getStart_time());
                            log("MidiPlayer", "MidiPlayer repeat time:" + repeatMidArray.getStart_time());
                            repeatMidArray = null;
                            continue;
                        } else if (isSeekEnd && endMidArray != null && mMediaPlayer != null
                                && position >= endMidArray.getEnd_time()) {
                            log("MidiPlayer", "MidiPlayer seekEnd index:" + endMidArray.getCursor());
                            release();
                            mEndNum = -1;
                            isSeekEnd = false;
                            endMidArray = null;
                            if (mOnCompletionListener != null) {
                                mOnCompletionListener.onCompletion(mMediaPlayer);
                            }
                            break;
                        }

                        // Callbacks wait until the position reaches mCurrentPosition. For example,
                        // after prepare seeks to 12000, nothing is reported before 12000. After
                        // that it resets to 0, so every later position passes.
                        if (position >= mCurrentPosition && mCallBack != null && mMediaPlayer != null
                                && mMediaPlayer.isPlaying()) {

                            if (mCurrentPosition != 0) {
                                mCurrentPosition = 0;
                            }
                            if (mCallBack != null) {
                                try {

                                    mCallBack.currentPosition(position);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An exception from the callback ends the task; no more
                                    // reports arrive until start runs again.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0);

    }


    private Timer mTimer;

    private TimerTask mTimerTask;

    public boolean mIsDebug = false;

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Clears both caches so the getters query the player.
            mDuration = -1;
            mCurrentPosition = 0;
        }
    };

    /**
     * Guards the player between the timer loop and prepare or release.
     */
    private Object sysObject = new Object();

    /**
     * -1 means getDuration asks the player.
     */
    private int mDuration = -1;

    /**
     * 获取当前播放长度
     */
    public int getDuration() {
        // Returns -1 when there is no player.
        int finalDuration = mDuration;
        if (finalDuration == -1)
            finalDuration = mMediaPlayer != null ? mMediaPlayer.getDuration() : -1;
        return finalDuration;
    }

    private MidiPlayerCallBack mCallBack;
    /**
     * A non-zero value is a pending seek target; 0 means ask the player.
     */
    private int mCurrentPosition = 0;

    public int getCurrentPosition() {
        int finalPosition = mCurrentPosition;
        if (finalPosition == 0)
            finalPosition = mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
        return finalPosition;
    }

    public interface MidiPlayerCallBack {
        void currentPosition(int currentPosition);
    }

    private boolean isSeek;

    /**
     * Arms a jump from mam's end to the segment whose cursor equals mam's point_to. Example:
     * point_to 7 matching cursor 7 at index 3 sets seekIndex to 3. Returns false for null or for
     * no match, with nothing armed.
     */
    public boolean seek(MidiArrayModel mam) {
        if (mam != null) {
            currentMidArray = null;
            isSeek = false;
            seekIndex = -1;
            for (int i = 0; i < mMidArrays.size(); i++) {
                if (mMidArrays.get(i).getCursor() == mam.getPoint_to()) {
                    seekIndex = i;
                    isSeek = true;
                    currentMidArray = mam;
                    return true;
                }
            }

            log("MidiPlayer", "MidiPlayer seek index : " + seekIndex + " endTime : " + mam.getEnd_time());

            return false;
        }
        return false;
    }

    private boolean isSeekHigt;

    private MidiArrayModel higtMidArray;

    /**
     * Picks the first segment whose tonality equals higtNum, or is below it while the next one is
     * above. Example: tonalities 1, 2, 4 with higtNum 3 select index 1. It then arms a jump from
     * that segment through seek.
     */
    public void seekHigt(int higtNum) {
        if (higtNum >= 1) {
            higtMidArray = null;
            isSeekHigt = false;
            mHigtNum = -1;
            int tonality = 0;
            for (int i = 0; i < mMidArrays.size(); i++) {
                // The last segment compares against 0, so it can never satisfy the "next is above"
                // test.
                int nextTonality = i + 1 < mMidArrays.size() ? mMidArrays.get(i + 1).getTonality() : 0;
                tonality = mMidArrays.get(i).getTonality();
                if (tonality == higtNum || tonality < higtNum && nextTonality > higtNum) {
                    higtMidArray = mMidArrays.get(i);
                    mHigtNum = i;
                    log("MidiPlayer", "MidiPlayer seekHigt higtNum: " + higtNum);
                    log("MidiPlayer", "MidiPlayer seekHigt tonality: " + tonality);
                    log("MidiPlayer", "MidiPlayer seekHigt index: " + higtMidArray.getCursor());
                    break;
                }
            }
            if (higtMidArray != null) {
                isSeekHigt = true;
                seek(higtMidArray);
            }
        }
    }

    private boolean isSeekLow;
    private MidiArrayModel lowMidArray;

    /**
     * Picks the first segment with tonality at least lowNum, or higher than the next one. The last
     * segment compares against 0, so any positive tonality matches there. It also sets the end
     * stop for the same number.
     */
    public void seekLow(int lowNum) {
        if (lowNum >= 1) {
            lowMidArray = null;
            isSeekLow = false;
            mLowNum = -1;
            int tonality = 0;
            for (int i = 0; i < mMidArrays.size(); i++) {
                int nextTonality = i + 1 < mMidArrays.size() ? mMidArrays.get(i + 1).getTonality() : 0;
                tonality = mMidArrays.get(i).getTonality();
                if (tonality >= lowNum || tonality > nextTonality) {
                    lowMidArray = mMidArrays.get(i);
                    mLowNum = i;
                    log("MidiPlayer", "MidiPlayer seekLow lowNum: " + lowNum);
                    log("MidiPlayer", "MidiPlayer seekLow tonality: " + lowMidArray.getTonality());
                    log("MidiPlayer", "MidiPlayer seekLow index: " + lowMidArray.getCursor());
                    break;
                }
            }
            if (lowMidArray != null) {
                isSeekLow = true;
                seekEnd(lowNum);
            }
        }
    }

    private boolean isSeekEnd;
    private int mEndNum = -1;
    private int mHigtNum = -1;
    private int mStartNum = -1;
    private int mLowNum = -1;


    /**
     * Scans backwards for the last segment with tonality at least endNum, or higher than the
     * previous one. Example: tonalities 1, 2, 2, 1 with endNum 3 give index 1. Numbers below 1
     * change nothing.
     */
    public void seekEnd(int endNum) {
        if (endNum >= 1) {
            endMidArray = null;
            isSeekEnd = false;
            mEndNum = -1;
            for (int i = mMidArrays.size() - 1; i >= 0; i--) {
                int prevTonality = i - 1 >= 0 ? mMidArrays.get(i - 1).getTonality() : 0;
                int tonality = mMidArrays.get(i).getTonality();
                if (mMidArrays.get(i).getTonality() >= endNum || tonality > prevTonality) {
                    endMidArray = mMidArrays.get(i);
                    mEndNum = i;
                    log("MidiPlayer", "MidiPlayer seekEnd endNum: " + endNum);
                    log("MidiPlayer", "MidiPlayer seekEnd tonality: " + endMidArray.getTonality());
                    log("MidiPlayer", "MidiPlayer seekEnd index: " + endMidArray.getCursor());
                    break;
                }
            }
            if (endMidArray != null) {
                isSeekEnd = true;
            }
        }
    }

    private boolean isSeekStart;
    private MidiArrayModel startMidArray;

    /**
     * Uses the same test as seekLow, but only stores the target for the next prepare.
     */
    public void seekStart(int startNum) {
        if (startNum >= 1) {
            startMidArray = null;
            isSeekStart = false;
            mStartNum = -1;
            for (int i = 0; i < mMidArrays.size(); i++) {
                int nextTonality = i + 1 < mMidArrays.size() ? mMidArrays.get(i + 1).getTonality() : 0;

                int tonality = mMidArrays.get(i).getTonality();
                if (tonality >= startNum || tonality > nextTonality) {
                    startMidArray = mMidArrays.get(i);
                    mStartNum = i;
                    log("MidiPlayer", "MidiPlayer seekStart startNum: " + startNum);
                    log("MidiPlayer", "MidiPlayer seekStart tonality: " + startMidArray.getTonality());
                    log("MidiPlayer", "MidiPlayer seekStart index: " + startMidArray.getCursor());
                    break;
                }
            }
            if (startMidArray != null) {
                isSeekStart = true;
            }
        }
    }

    /**
     * Matches the segment whose half-open range, from start inclusive to end exclusive, contains
     * the current position; returns null if none does.
     */
    public MidiArrayModel getCurrentMidiArray() {
        if (mMediaPlayer == null || mMidArrays == null) {
            return null;
        } else {
            for (int i = 0; i < mMidArrays.size(); i++) {
                if (mMediaPlayer.getCurrentPosition() >= mMidArrays.get(i).getStart_time()
                        && mMediaPlayer.getCurrentPosition() < mMidArrays.get(i).getEnd_time()) {
                    log("MidiPlayer", "MidiPlayer getCurrentMidiArray index: " + mMidArrays.get(i).getCursor());
                    return mMidArrays.get(i);
                }

            }
        }
        return null;
    }

    /**
     * Lands 50 ms before the segment's start. A playing player is paused around the seek and
     * resumed after it.
     */
    private void seekTo(MidiArrayModel m) {
        log("MidiPlayer", "MidiPlayer seekTo index : " + m.getCursor() + "  seekTo : " + (m.getStart_time() - 50));
        boolean isPlay = false;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPlay = true;
        }

        mMediaPlayer.seekTo(m.getStart_time() - 50);
        if (isPlay) {
            mMediaPlayer.start();
        }
    }

    /**
     * A target at or past the repeat segment's end drops the pending repeat, so the loop does not
     * jump back.
     */
    public void seekTo(int msec) {
        if (repeatMidArray != null && msec >= repeatMidArray.getEnd_time()) {
            repeatMidArray = null;
        }
        boolean isPlay = false;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPlay = true;
        }

        mMediaPlayer.seekTo(msec);
        if (isPlay) {
            mMediaPlayer.start();
        }
    }

    /**
     * Side effect: with no repeat pending this sets mIsRepeat to true. That also turns off the
     * repeat branch until setRepeat(false) is called.
     */
    public boolean isRepeat() {
        if (repeatMidArray == null) {
            mIsRepeat = true;
        }
        return mIsRepeat;
    }

    public void setRepeat(boolean isRepeat) {
        mIsRepeat = isRepeat;
    }

    /**
     * Writes only when mIsDebug is true.
     */
    private void log(String tag, String s) {
        if (mIsDebug) {
            SLog.d(tag, s);
        }
    }

    /**
     * Path-based players read this when playback completes, while a resource player keeps the
     * value it had at prepare.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

}
