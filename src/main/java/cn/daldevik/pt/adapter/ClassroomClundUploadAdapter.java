/*
 * Shows class audio recordings in a list where one row, mCurPosition, is expanded into its ll_1
 * layout and every other row shows the compact ll_2 layout. A second index, mCurPlayPosition,
 * marks the playing row. getView gives that row a stop label and keeps its seek bar in mCurSeekBar
 * so that setProgress can move it directly. setCurPlayPosition resets the old bar and the stored
 * progress when the playing row changes. Button clicks are handed to the listeners set through the
 * setters, each called with mCurPosition.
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

/**
 * 课堂录音上传列表
 */
public class ClassroomClundUploadAdapter extends ListAdapter<ClassroomRecordEntity>{
	/**
	 * Expanded row; it defaults to 0, so the first row is expanded until setCurPosition is called.
	 */
	private int mCurPosition;
	/**
	 * -1 means no row is playing, as no list position equals it.
	 */
	private int mCurPlayPosition = -1;
	private OnAudioClickListener mStopPlayClickListener;
	private OnAudioClickListener mPlayClickListener;
	private OnAudioClickListener mDownloadClickListener;
	private OnAudioClickListener mShareClickListener;
	private OnAudioClickListener mDeleteClickListener;
	/**
	 * Last progress sent to setProgress, reapplied when the playing row is rebound after
	 * scrolling.
	 */
	private int mCurPlayProgress;
	/**
	 * Seek bar currently showing the playing row; it is cleared when its view is reused for
	 * another row or when play moves elsewhere.
	 */
	private VerticalSeekBar mCurSeekBar;

	class ViewHold{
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
	
	public ClassroomClundUploadAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reads the item before any view work; a null item leaves a reused view showing its
		// previous row's contents.
		final ClassroomRecordEntity item = mList.get(position);
		ViewHold viewHold;
		if(convertView == null){
			// Views are found once and cached in the tag, so recycled rows skip findViewById.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_classroom_upload_item, null);
			viewHold = new ViewHold();
			viewHold.ll_1 = (LinearLayout)convertView.findViewById(R.id.ll_1);
			viewHold.ll_2 = (LinearLayout)convertView.findViewById(R.id.ll_2);
			viewHold.vtv_name_1 = (VerticalTextView)convertView.findViewById(R.id.vtv_name_1);
			viewHold.vtv_date_1 = (VerticalTextView)convertView.findViewById(R.id.vtv_date_1);
			viewHold.vtv_duration_1 = (VerticalTextView)convertView.findViewById(R.id.vtv_duration_1);
			
			viewHold.vtv_name_2 = (VerticalTextView)convertView.findViewById(R.id.vtv_name_2);
			viewHold.vtv_date_2 = (VerticalTextView)convertView.findViewById(R.id.vtv_date_2);
			viewHold.vtv_duration_2 = (VerticalTextView)convertView.findViewById(R.id.vtv_duration_2);
			
			viewHold.vtv_play = (VerticalTextView)convertView.findViewById(R.id.vtv_play);
			viewHold.sb_progress = (VerticalSeekBar)convertView.findViewById(R.id.sb_progress);
			viewHold.vtv_download = (VerticalTextView)convertView.findViewById(R.id.vtv_download);
			viewHold.vtv_share = (VerticalTextView)convertView.findViewById(R.id.vtv_share);
			viewHold.vtv_delete = (VerticalTextView)convertView.findViewById(R.id.vtv_delete);
			
			viewHold.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold)convertView.getTag();
		}
		
		if(item != null){
			if(position == mCurPosition){
				convertView.setBackgroundResource(R.color.transparent);
				viewHold.ll_2.setVisibility(LinearLayout.GONE);
				viewHold.ll_1.setVisibility(LinearLayout.VISIBLE);
			}else{
				// The row right after the expanded one hides its divider line, so with
				// mCurPosition 2 only row 3 gets an invisible line.
				if(position == mCurPosition + 1){
					viewHold.view_line.setVisibility(View.INVISIBLE);
				}else{
					viewHold.view_line.setVisibility(View.VISIBLE);
				}
				convertView.setBackgroundResource(R.drawable.selector_bg_color_1);
				viewHold.ll_1.setVisibility(LinearLayout.GONE);
				viewHold.ll_2.setVisibility(LinearLayout.VISIBLE);
			}
			if(position == mCurPlayPosition){
				viewHold.vtv_play.setText("停止");
				viewHold.vtv_play.invalidate();
				// Captures this view's bar so progress updates reach it without a full list
				// refresh.
				mCurSeekBar = viewHold.sb_progress;
				viewHold.sb_progress.setProgress(mCurPlayProgress);
				viewHold.vtv_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mStopPlayClickListener != null){
							mStopPlayClickListener.onClick(v, mCurPosition);
						}
					}
				});
			}else{
				viewHold.vtv_play.setText("播放");
				viewHold.vtv_play.invalidate();
				// A view recycled from the playing row no longer takes its progress updates.
				if (mCurSeekBar == viewHold.sb_progress) {
					mCurSeekBar = null;
				}
				viewHold.sb_progress.setProgress(0);
				viewHold.vtv_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPlayClickListener != null){
							mPlayClickListener.onClick(v, mCurPosition);
						}
					}
				});
			}
			
			
			//点击下载按钮
			viewHold.vtv_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mDownloadClickListener != null){
						mDownloadClickListener.onClick(v, mCurPosition);
					}
				}
			});
			
			//点击分享按钮
			viewHold.vtv_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mShareClickListener != null){
						mShareClickListener.onClick(v, mCurPosition);
					}
				}
			});
			//点击删除按钮
			viewHold.vtv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDeleteClickListener != null){
						mDeleteClickListener.onClick(v, mCurPosition);
					}
				}
			});
			
			// Length and creation date are stored as strings of longs; Long.parseLong throws
			// NumberFormatException if either is null or not a plain decimal number.
			String duration = "时长  "
					+ CommonUtils.durationConvertor(Long.parseLong(item.getAudioLength()));
			String date = CommonUtils.dataConvertor(Long.parseLong(item.getCreatedDate()));
			
			// Both layouts get the same texts, so switching the expanded row needs only a
			// visibility change.
			viewHold.vtv_name_1.setText(item.getAudioName());
			viewHold.vtv_date_1.setText(date);
			viewHold.vtv_duration_1.setText(duration);
			
			viewHold.vtv_name_2.setText(item.getAudioName());
			viewHold.vtv_date_2.setText(date);
			viewHold.vtv_duration_2.setText(duration);
			
			
		}
		return convertView;
	}
	
	public void setStopPlayClickListener(OnAudioClickListener listener) {
		this.mStopPlayClickListener = listener;
	}
	
	public void setPlayClickListener(OnAudioClickListener listener) {
		this.mPlayClickListener = listener;
	}

	public void setDownloadClickListener(OnAudioClickListener listener) {
		this.mDownloadClickListener = listener;
	}
	
	public void setShareClickListener(OnAudioClickListener listener){
		this.mShareClickListener = listener;
	}
	
	public void setDeleteClickListener(OnAudioClickListener listener){
		this.mDeleteClickListener = listener;
	}
	
	/**
	 * Only stores the index; the caller must refresh the list for rows to change layout.
	 */
	public void setCurPosition(int position){
		this.mCurPosition = position;
	}
	
	public void setCurPlayPosition(int position){
		// Moving play to another row clears the old row's bar now instead of waiting for it to be
		// rebound.
		if(mCurPlayPosition != position && mCurSeekBar != null){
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
	 * Stored for rebinding and pushed to the live bar if one is held; with no playing row visible,
	 * only the stored value changes.
	 */
	public void setProgress(int progress){
		this.mCurPlayProgress = progress;
		if(mCurSeekBar != null){
			mCurSeekBar.setProgress(progress);
		}
	}
	
	
	public interface OnAudioClickListener {
		public void onClick(View v,int position);
	}

}
