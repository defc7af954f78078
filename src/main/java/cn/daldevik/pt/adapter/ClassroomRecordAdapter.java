/*
 * Binds audio-recording rows for a list in which one row is expanded (mCurPosition) and at most
 * one row is playing (mCurPlayPosition). getView inflates or reuses a row view and shows either
 * the expanded panel ll_1 or the collapsed panel ll_2. For the playing row it also keeps that
 * row's seek bar in mCurSeekBar, so that later setProgress calls move the bar directly. Changes
 * made through setCurPosition and setCurPlayPosition reach the screen only when getView binds rows
 * again. Taps on play, stop, upload, share and delete go to the listeners stored by the setters.
 */
package cn.daldevik.pt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.daldevik.pt.R;
import cn.daldevik.pt.entity.ClassroomRecordEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.widget.VerticalSeekBar;
import cn.daldevik.pt.widget.VerticalTextView;

public class ClassroomRecordAdapter extends ListAdapter<ClassroomRecordEntity> {

    /**
     * -1 marks that nothing is playing. List positions start at 0, so no row matches until
     * setCurPlayPosition is called.
     */
    private int mCurPlayPosition = -1;
    /**
     * Index of the expanded row. It defaults to 0, so the first row is bound expanded until
     * setCurPosition is called.
     */
    private int mCurPosition;
    /**
     * The progress last passed to setProgress. getView copies it into the playing row's bar on
     * each bind, so a playing row that scrolls back into view resumes at this value instead of 0.
     */
    private int mCurPlayProgress;
    /**
     * The bar of the view last bound to the playing row. It is null when that row has not been
     * bound since the play position changed, or when its view was reused for another row.
     */
    private VerticalSeekBar mCurSeekBar;

    public ClassroomRecordAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // mList and mContext come from ListAdapter. A null entry skips all binding below, and the
        // view is returned as it was inflated or reused.
        final ClassroomRecordEntity entity = mList.get(position);
        ViewHold viewHold;
        // Child lookups run only on fresh inflation. A reused view carries its holder as its tag,
        // so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_classroom_record_item, null);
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
            // Visibility and background are set in both branches because a reused view may still
            // show the other state. Example: with mCurPosition 2, row 2 shows ll_1 on a
            // transparent background, row 3 shows ll_2 with its divider INVISIBLE, and every other
            // row shows ll_2 with the divider VISIBLE.
            if (position == mCurPosition) {
                convertView.setBackgroundResource(R.color.transparent);
                viewHold.ll_2.setVisibility(View.GONE);
                viewHold.ll_1.setVisibility(View.VISIBLE);
            } else {
                // The row right below the expanded one hides its divider.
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
                // Capturing the bar here is what lets setProgress move it live. Setting
                // mCurPlayProgress right away restores the last reported value after a rebind.
                mCurSeekBar = viewHold.sb_progress;
                viewHold.sb_progress.setProgress(mCurPlayProgress);
                viewHold.vtv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mStopPlayClickListener != null) {
                            // Every button handler in this method passes the adapter's
                            // mCurPosition as read at click time, not this row's position
                            // argument.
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
                // Non-playing rows always show an empty bar, whatever their view showed before.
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
            // Both values go through Long.parseLong, so a null or non-numeric audio length or
            // creation date throws NumberFormatException and aborts the bind. The same strings
            // fill both panels, so switching panels never shows stale text.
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
     * Holder for one row's child views. The _1 and _2 text fields get the same name, date and
     * duration, and only one of ll_1 or ll_2 is visible at a time.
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
     * Each setter stores one callback. A listener that is null or never set makes its button do
     * nothing, because every click handler checks for null first.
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
     * Only stores the index. Rows already on screen keep their expanded or collapsed look until
     * getView binds them again.
     */
    public void setCurPosition(int mCurPosition) {
        this.mCurPosition = mCurPosition;
    }

    private OnAudioClickListener mStopPlayClickListener;
    private OnAudioClickListener mPlayClickListener;
    private OnAudioClickListener mUploadClickListener;
    private OnAudioClickListener mShareClickListener;
    private OnAudioClickListener mDeleteClickListener;

    /**
     * Callback for the row buttons. position receives the adapter's mCurPosition at the moment of
     * the click.
     */
    public interface OnAudioClickListener {
        public void onClick(View v, int position);
    }

    /**
     * On a change, the old bar is zeroed and dropped. The new row's bar is captured only when
     * getView next binds it, so setProgress only stores the value until then. Passing the same
     * position leaves the bar and its progress alone.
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
     * Returns -1 until setCurPlayPosition is first called, or whenever -1 is passed back in.
     */
    public int getCurPlayPosition() {
        return mCurPlayPosition;
    }

    /**
     * Example: after setCurPlayPosition moves from 1 to 3, setProgress(25) stores 25 while
     * mCurSeekBar is null. When getView binds row 3, it captures that bar and sets it to 25. Later
     * calls then also move the bar at once.
     */
    public void setProgress(int progress) {
        mCurPlayProgress = progress;
        if (mCurSeekBar != null) {
            mCurSeekBar.setProgress(progress);
        }
    }

}
