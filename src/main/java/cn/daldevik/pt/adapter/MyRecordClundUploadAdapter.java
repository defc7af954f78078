/*
 * Binds the rows of the list built from layout_my_upload_item, with a download button in place of
 * upload. setCurPosition picks the row that shows the expanded panel ll_1, while the rest show
 * ll_2. setCurPlayPosition picks the row whose play button stops playback and whose seek bar is
 * captured for setProgress. Every button tap is forwarded to its stored listener together with the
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

public class MyRecordClundUploadAdapter extends ListAdapter<MyRecordEntity> {

	/**
	 * -1 stands for no playing row, so every row binds with the play label until
	 * setCurPlayPosition is called.
	 */
	private int mCurPlayPosition = -1;
	/**
	 * Expanded row index, 0 by default.
	 */
	private int mCurPosition;
	/**
	 * Progress last given to setProgress. getView restores it into the playing row's bar on
	 * rebind, and a change of play position resets it to 0.
	 */
	private int mCurPlayProgress;
	/**
	 * The bar setProgress writes to directly. It is null until the playing row is bound, and again
	 * after play moves or the view is reused for another row.
	 */
	private VerticalSeekBar mCurSeekBar;

	public MyRecordClundUploadAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// When the entry is null, nothing is bound and the view is returned as is.
		final MyRecordEntity entity = mList.get(position);
		ViewHold viewHold;
		// Lookups happen once per inflated view. Reused views get their holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_my_upload_item, null);
			viewHold = new ViewHold();
			viewHold.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
			viewHold.ll_2 = (LinearLayout) convertView.findViewById(R.id.ll_2);
			viewHold.vtv_name_1 = (VerticalTextView) convertView
					.findViewById(R.id.vtv_name_1);
			viewHold.vtv_date_1 = (VerticalTextView) convertView
					.findViewById(R.id.vtv_date_1);
			viewHold.vtv_duration_1 = (VerticalTextView) convertView
					.findViewById(R.id.vtv_duration_1);
			viewHold.vtv_name_2 = (VerticalTextView) convertView
					.findViewById(R.id.vtv_name_2);
			viewHold.vtv_date_2 = (VerticalTextView) convertView
					.findViewById(R.id.vtv_date_2);
			viewHold.vtv_duration_2 = (VerticalTextView) convertView
					.findViewById(R.id.vtv_duration_2);
			viewHold.vtv_play = (VerticalTextView) convertView
					.findViewById(R.id.vtv_play);
			viewHold.sb_progress = (VerticalSeekBar) convertView
					.findViewById(R.id.sb_progress);
			viewHold.vtv_download = (VerticalTextView) convertView
					.findViewById(R.id.vtv_download);
			viewHold.vtv_share = (VerticalTextView) convertView
					.findViewById(R.id.vtv_share);
			viewHold.vtv_delete = (VerticalTextView) convertView
					.findViewById(R.id.vtv_delete);
			viewHold.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (entity != null) {
			// Both states set visibility and background explicitly because reused views may carry
			// the opposite state. The row just below the expanded one hides its divider.
			if (position == mCurPosition) {
				convertView.setBackgroundResource(R.color.transparent);
				viewHold.ll_2.setVisibility(View.GONE);
				viewHold.ll_1.setVisibility(View.VISIBLE);
			} else {
				// Hides the divider of the row directly under the expanded one.
				if (position == mCurPosition + 1) {
					viewHold.view_line.setVisibility(View.INVISIBLE);
				} else {
					viewHold.view_line.setVisibility(View.VISIBLE);
				}
				convertView
						.setBackgroundResource(R.drawable.selector_bg_color_1);
				viewHold.ll_1.setVisibility(View.GONE);
				viewHold.ll_2.setVisibility(View.VISIBLE);
			}
			if (position == mCurPlayPosition) {
				viewHold.vtv_play.setText("停止");
				viewHold.vtv_play.invalidate();
				// The playing row's bar becomes the target of setProgress and is shown at the
				// stored progress right away.
				mCurSeekBar = viewHold.sb_progress;
				viewHold.sb_progress.setProgress(mCurPlayProgress);
				viewHold.vtv_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mStopPlayClickListener != null) {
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
				// Empties any bar that a reused view brings from another row.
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
			viewHold.vtv_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The download handler reports mCurPosition at click time, as do the other
					// handlers.
					if (mDownloadClickListener != null) {
						mDownloadClickListener.onClick(v, mCurPosition);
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
			// A null or non-numeric audio length or creation date makes Long.parseLong throw
			// NumberFormatException, which stops the bind. Both panels receive the same text.
			String duration = "时长  "
					+ CommonUtils.durationConvertor(Long.parseLong(entity
							.getAudioLength()));
			String date = CommonUtils.dataConvertor(Long.parseLong(entity
					.getCreatedDate()));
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
	 * Holder for a row's children. The _1 and _2 text fields are filled identically.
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
		VerticalTextView vtv_download;
		VerticalTextView vtv_share;
		VerticalTextView vtv_delete;
		View view_line;
	}

	/**
	 * A listener that is null or never set makes its button do nothing, because each handler
	 * checks for null.
	 */
	public void setStopPlayClickListener(
			OnAudioClickListener stopPlayClickListener) {
		this.mStopPlayClickListener = stopPlayClickListener;
	}

	public void setPlayClickListener(OnAudioClickListener playClickListener) {
		this.mPlayClickListener = playClickListener;
	}

	public void setDownloadClickListener(
			OnAudioClickListener downloadClickListener) {
		this.mDownloadClickListener = downloadClickListener;
	}

	public void setShareClickListener(OnAudioClickListener shareClickListener) {
		this.mShareClickListener = shareClickListener;
	}

	public void setDeleteClickListener(OnAudioClickListener deleteClickListener) {
		this.mDeleteClickListener = deleteClickListener;
	}

	/**
	 * Only stores the index. Rows on screen update on their next getView.
	 */
	public void setCurPosition(int mCurPosition) {
		this.mCurPosition = mCurPosition;
	}

	private OnAudioClickListener mStopPlayClickListener;
	private OnAudioClickListener mPlayClickListener;
	private OnAudioClickListener mDownloadClickListener;
	private OnAudioClickListener mShareClickListener;
	private OnAudioClickListener mDeleteClickListener;

	/**
	 * Callback for the row buttons. position is mCurPosition when tapped.
	 */
	public interface OnAudioClickListener {
		public void onClick(View v, int position);
	}

	/**
	 * A change of position zeroes and drops the captured bar and resets progress. Repeating the
	 * current position leaves both alone. Example: moving from 0 to 2 empties row 0's bar, and row
	 * 2 starts at 0 when next bound.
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
	 * Always stores the value, but moves a bar only once the playing row has been bound and its
	 * bar captured.
	 */
	public void setProgress(int progress) {
		mCurPlayProgress = progress;
		if (mCurSeekBar != null) {
			mCurSeekBar.setProgress(progress);
		}
	}

}
