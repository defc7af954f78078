/*
 * Binds recording rows with the same scheme as the classroom list. One row, chosen by
 * setCurPosition, shows the expanded panel ll_1, and every other row shows ll_2. The row chosen by
 * setCurPlayPosition is labelled as stoppable and has its seek bar held in mCurSeekBar, so
 * setProgress can move that bar while the audio plays. Row buttons forward play, stop, upload,
 * share and delete taps to listeners set through the setters. Each of these taps reports the
 * expanded row's index.
 */
package cn.daldevik.pt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.daldevik.pt.R;
import cn.daldevik.pt.entity.MyRecordEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.widget.VerticalSeekBar;
import cn.daldevik.pt.widget.VerticalTextView;

public class MyRecordAdapter extends ListAdapter<MyRecordEntity> {

    /**
     * -1 means no row is playing. No valid position equals it, so every row binds with the play
     * label and an empty bar.
     */
    private int mCurPlayPosition = -1;
    /**
     * Expanded row index. Its int default of 0 makes the first row expanded before any
     * setCurPosition call.
     */
    private int mCurPosition;
    /**
     * Stored progress of the playing row. It is written by setProgress and reset by
     * setCurPlayPosition, then read by getView to restore the bar when that row is rebound.
     */
    private int mCurPlayProgress;
    /**
     * Reference to the bar that setProgress updates directly. It is cleared when play moves to
     * another row or when the bar's view is rebound to a non-playing row.
     */
    private VerticalSeekBar mCurSeekBar;

    public MyRecordAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null entry leaves the view unbound, and it is returned as inflated or reused.
        final MyRecordEntity entity = mList.get(position);
        ViewHold viewHold;
        // Only a freshly inflated view needs its children looked up. Reused views bring the holder
        // back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_record_item, null);
            viewHold = new ViewHold();
            viewHold.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
            viewHold.ll_2 = (LinearLayout) convertView.findViewById(R.id.ll_2);
            viewHold.vtv_name_1 = (VerticalTextView) convertView.findViewById(R.id.vtv_name_1);
            viewHold.vtv_date_1 = (VerticalTextView) convertView.findViewById(R.id.vtv_date_1);
            viewHold.vtv_duration_1 = (VerticalTextView) convertView.findViewById(R.id.vtv_duration_1);
            viewHold.vtv_name_2 = (VerticalTextView) convertView.findViewById(R.id.vtv_name_2);
            viewHold.vtv_date_2 = (VerticalTextView) convertView.findViewById(R.id.vtv_date_2);
            viewHold.vtv_duration_2 = (VerticalTextView) convertView.findViewById(R.id.vtv_duration_2);
            viewHold.vtv_play = (VerticalTextView) convertView.findViewById(R.id.vtv_play);
            viewHold.sb_progress = (VerticalSeekBar) convertView.findViewById(R.id.sb_progress);
            viewHold.vtv_upload = (VerticalTextView) convertView.findViewById(R.id.vtv_upload);
            viewHold.vtv_share = (VerticalTextView) convertView.findViewById(R.id.vtv_share);
            viewHold.vtv_delete = (VerticalTextView) convertView.findViewById(R.id.vtv_delete);
            viewHold.view_line = convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        if (entity != null) {
            // Both panels and the background are set on every bind because a reused view may come
            // from a row in the other state. The divider of the row just after the expanded one is
            // hidden, and every other divider is shown.
            if (position == mCurPosition) {
                convertView.setBackgroundResource(R.color.transparent);
                viewHold.ll_2.setVisibility(View.GONE);
                viewHold.ll_1.setVisibility(View.VISIBLE);
            } else {
                // The divider under the expanded row is hidden.
                if (position == mCurPosition + 1) {
                    viewHold.view_line.setVisibility(View.INVISIBLE);
                } else {
                    viewHold.view_line.setVisibility(View.VISIBLE);
                }
                convertView.setBackgroundResource(R.drawable.selector_bg_color_1);
                viewHold.ll_1.setVisibility(View.GONE);
                viewHold.ll_2.setVisibility(View.VISIBLE);
            }
            if (position == mCurPlayPosition) {
                viewHold.vtv_play.setText("停止");
                viewHold.vtv_play.invalidate();
                // This is the only place mCurSeekBar is set to a bar. Until the playing row is
                // bound here, setProgress has no bar to move.
                mCurSeekBar = viewHold.sb_progress;
                viewHold.sb_progress.setProgress(mCurPlayProgress);
                viewHold.vtv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mStopPlayClickListener != null) {
                            // The stop handler, like the other button handlers here, passes
                            // mCurPosition as read when the button is tapped.
                            mStopPlayClickListener.onClick(v, mCurPosition);
                        }
                    }
                });
            } else {
                viewHold.vtv_play.setText("播放");
                viewHold.vtv_play.invalidate();
                // A view recycled from the playing row no longer takes its progress updates.
                if (mCurSeekBar == viewHold.sb_progress) {
                    mCurSeekBar = null;
                }
                // A bar reused from any row is emptied, so leftover progress never shows on a row
                // that is not playing.
                viewHold.sb_progress.setProgress(0);
                viewHold.vtv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPlayClickListener != null) {
                            mPlayClickListener.onClick(v, mCurPosition);
                        }
                    }
                });
            }
            viewHold.vtv_upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUploadClickListener != null) {
                        mUploadClickListener.onClick(v, mCurPosition);
                    }
                }
            });
            viewHold.vtv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShareClickListener != null) {
                        mShareClickListener.onClick(v, mCurPosition);
                    }
                }
            });
            viewHold.vtv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteClickListener != null) {
                        mDeleteClickListener.onClick(v, mCurPosition);
                    }
                }
            });
            // Long.parseLong throws NumberFormatException on a null or non-numeric length or date,
            // which ends the bind. Each formatted string is written to both panels so both stay
            // consistent.
            String duration = "时长  " + CommonUtils.durationConvertor(Long.parseLong(entity.getAudioLength()));
            String date = CommonUtils.dataConvertor(Long.parseLong(entity.getCreatedDate()));
            viewHold.vtv_name_1.setText(entity.getAudioName());
            viewHold.vtv_date_1.setText(date);
            viewHold.vtv_duration_1.setText(duration);
            viewHold.vtv_name_2.setText(entity.getAudioName());
            viewHold.vtv_date_2.setText(date);
            viewHold.vtv_duration_2.setText(duration);
        }
        return convertView;
    }

    /**
     * Cached children of one row. Name, date and duration appear once in each panel and get the
     * same text.
     */
    class ViewHold {
        LinearLayout ll_1;
        LinearLayout ll_2;
        VerticalTextView vtv_name_1;
        VerticalTextView vtv_date_1;
        VerticalTextView vtv_duration_1;
        VerticalTextView vtv_name_2;
        VerticalTextView vtv_date_2;
        VerticalTextView vtv_duration_2;
        VerticalTextView vtv_play;
        VerticalSeekBar sb_progress;
        VerticalTextView vtv_upload;
        VerticalTextView vtv_share;
        VerticalTextView vtv_delete;
        View view_line;
    }

    /**
     * Each setter stores one callback, and a null one silently disables its button.
     */
    public void setStopPlayClickListener(OnAudioClickListener stopPlayClickListener) {
        this.mStopPlayClickListener = stopPlayClickListener;
    }

    public void setPlayClickListener(OnAudioClickListener playClickListener) {
        this.mPlayClickListener = playClickListener;
    }

    public void setUploadClickListener(OnAudioClickListener uploadClickListener) {
        this.mUploadClickListener = uploadClickListener;
    }

    public void setShareClickListener(OnAudioClickListener shareClickListener) {
        this.mShareClickListener = shareClickListener;
    }

    public void setDeleteClickListener(OnAudioClickListener deleteClickListener) {
        this.mDeleteClickListener = deleteClickListener;
    }

    /**
     * Stores the expanded index only. Visible rows change once getView rebinds them.
     */
    public void setCurPosition(int mCurPosition) {
        this.mCurPosition = mCurPosition;
    }

    /**
     * The callbacks are invoked from the click handlers that getView sets. Each handler checks for
     * null before calling.
     */
    private OnAudioClickListener mStopPlayClickListener;
    private OnAudioClickListener mPlayClickListener;
    private OnAudioClickListener mUploadClickListener;
    private OnAudioClickListener mShareClickListener;
    private OnAudioClickListener mDeleteClickListener;

    /**
     * Button callback. position carries the adapter's mCurPosition, not the index of the row that
     * holds the button.
     */
    public interface OnAudioClickListener {
        public void onClick(View v, int position);
    }

    /**
     * When the play position changes, the previously captured bar is emptied and released, and the
     * stored progress drops to 0. Calling it again with the current position changes nothing.
     * Example: going from 4 to 6 zeroes row 4's bar, and row 6 picks up progress 0 on its next
     * bind.
     */
    public void setCurPlayPosition(int position) {
        if (mCurPlayPosition != position && mCurSeekBar != null) {
            mCurSeekBar.setProgress(0);
            mCurSeekBar = null;
        }
        // A new playing row starts from zero, not from the last row's progress.
        if (mCurPlayPosition != position) {
            mCurPlayProgress = 0;
        }
        this.mCurPlayPosition = position;
    }

    /**
     * -1 when nothing is playing.
     */
    public int getCurPlayPosition() {
        return mCurPlayPosition;
    }

    /**
     * The value is always stored for the next bind of the playing row. It reaches a bar
     * immediately only when that row's bar has been captured since the play position last changed.
     */
    public void setProgress(int progress) {
        mCurPlayProgress = progress;
        if (mCurSeekBar != null) {
            mCurSeekBar.setProgress(progress);
        }
    }

}
