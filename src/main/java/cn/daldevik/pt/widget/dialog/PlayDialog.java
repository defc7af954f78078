/*
 * Shows a small playback dialog for the audio at mPlayUrl, played through MidiPlayer, with one tap
 * target that toggles play and pause and a seek bar showing percent progress. Showing the dialog
 * starts playback through onStart, and stopping it releases the player. mPlayState is shared by
 * playAudio, the completion listener, onStop and PrepareAndStartTask: IDLE goes to PREPARING, then
 * to PLAYING or back to IDLE, and taps switch between PLAYING and PAUSED. Preparation runs off the
 * main thread while the ll_progressBar row is visible.
 */
package cn.daldevik.pt.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.media.MidiPlayer;

public class PlayDialog extends Dialog implements View.OnClickListener {

    /**
     * Values of mPlayState. IDLE is 0, the int default, so a new dialog starts idle and its first
     * playAudio builds a player.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PREPARING = 3;

    private MidiPlayer mPlayer;
    private int mPlayState;
    private String mPlayUrl;
    private LinearLayout ll_progressBar;
    private SeekBar sb_progress;
    private TextView tv_play;


    public PlayDialog(Context context, String playUrl) {
        super(context);
        mPlayUrl = playUrl;
        // The views are wired in the constructor, so they exist before the first show calls
        // onStart and playAudio.
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        getContext().setTheme(android.R.style.Theme_InputMethod);

        super.setContentView(R.layout.play_dialog);
        tv_play = (TextView) findViewById(R.id.tv_play);
        tv_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playAudio();
            }
        });
        sb_progress = (SeekBar) findViewById(R.id.sb_progress);

        ll_progressBar = (LinearLayout) findViewById(R.id.ll_progressBar);

        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_fade_in_out);
        WindowManager.LayoutParams attributesParams = window.getAttributes();
        // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone, and 0.4
        // sets how much the content behind is darkened.
        attributesParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributesParams.dimAmount = 0.4f;
        // Sets the dialog to 80% of the display width; on a 1080 px wide display the width is 864.
        int width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.8f);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        setCanceledOnTouchOutside(true);

    }

    private void stopPlayAudio() {
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Acts as a state switch. PREPARING ignores the tap, PLAYING pauses, PAUSED resumes, and IDLE
     * builds a fresh player and prepares it asynchronously.
     */
    private void playAudio() {
        if (mPlayState == STATE_PREPARING) {
            return;
        }
        if (mPlayState == STATE_PLAYING) {
            mPlayer.pause();
            mPlayState = STATE_PAUSED;
            tv_play.setText("播放");
        } else if (mPlayState == STATE_PAUSED) {
            mPlayer.start();
            mPlayState = STATE_PLAYING;
            tv_play.setText("暂停");
        } else {
            // A player left from an earlier run, after completion or onStop, is released before it
            // is replaced.
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MidiPlayer(getContext(), mPlayUrl, new MidiPlayer.MidiPlayerCallBack() {
                @Override
                public void currentPosition(int currentPosition) {
                    int duration = mPlayer.getDuration();
                    int progress = 0;
                    // Converts the position to a percent, guarding against a zero duration;
                    // position 30000 with duration 120000 gives 25.
                    if (duration != 0)
                        progress = currentPosition * 100 / duration;
                    sb_progress.setProgress(progress);
                }
            });
            // On completion the state and UI are reset and the dialog closes; dismiss leads to
            // onStop, which releases the player.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mPlayState = STATE_IDLE;
                    tv_play.setText("播放");
                    sb_progress.setProgress(0);
                    dismiss();
                }
            });
            // A new task is created each time, because an AsyncTask instance can be executed only
            // once.
            new PrepareAndStartTask().execute();
        }
    }

    /**
     * Left empty; taps reach playAudio through the listener set on tv_play in init.
     */
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each show starts playback. After onStop has set IDLE, this builds a new player.
        playAudio();
    }

    @Override
    protected void onStop() {
        stopPlayAudio();
        // The released player cannot resume, so a later show prepares a new one. A pending
        // preparation is left to onPostExecute.
        if (mPlayState != STATE_PREPARING) {
            mPlayState = STATE_IDLE;
        }
        super.onStop();
    }

    class PrepareAndStartTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // PREPARING is set here on the main thread, so playAudio ignores taps from execute
            // until onPostExecute runs.
            mPlayState = STATE_PREPARING;
            ll_progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Runs on a worker thread. Any exception is turned into false, which onPostExecute
                // reports.
                mPlayer.prepareAndStart();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            ll_progressBar.setVisibility(View.GONE);
            if (result) {
                mPlayState = STATE_PLAYING;
                tv_play.setText("暂停");
            } else {
                // The state is always reset, so a later show can play again; the toast is shown only
                // while the dialog is still on screen.
                mPlayState = STATE_IDLE;
                if (isShowing()) {
                    Toast.makeText(getContext(), "音频播放失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
