/*
 * Renders MidiInfoEntity rows where the row whose position equals mCurPosition is shown expanded
 * (ll_1 on a transparent background) and every other row collapsed (ll_2 on the selector
 * background). The practice, remark and delete buttons forward clicks to listeners registered
 * through the three setters, passing mCurPosition rather than the row's own position. Callers set
 * the index with setCurPosition, and the list must redraw before the change appears.
 */
package cn.daldevik.pt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.daldevik.pt.R;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.widget.VerticalTextView;

public class MySongAlbumAdapter extends ListAdapter<MidiInfoEntity>{
	/**
	 * Each may be null; the click handlers check first, so an unset listener makes its button do
	 * nothing.
	 */
	private OnMyClickListener mPracticeClickListener;
	private OnMyClickListener mRemarkClickListener;
	private OnMyClickListener mDeleteClickListener;
	/**
	 * Index of the expanded row; as an int field it starts at 0, so the first row is expanded
	 * until setCurPosition is called.
	 */
	private int mCurPosition;
	public interface OnMyClickListener{
		public void onClick(View view,int position);
	}
	public MySongAlbumAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MidiInfoEntity item = mList.get(position);
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_song_album_item, null);
			viewHold = new ViewHold();
			viewHold.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
			viewHold.ll_2 = (LinearLayout) convertView.findViewById(R.id.ll_2);
			viewHold.vtv_name_1 = (VerticalTextView) convertView.findViewById(R.id.vtv_name_1);
			viewHold.vtv_remark_1 = (VerticalTextView) convertView.findViewById(R.id.vtv_remark_1);
			viewHold.vtv_name_2 = (VerticalTextView) convertView.findViewById(R.id.vtv_name_2);
			viewHold.vtv_remark_2 = (VerticalTextView) convertView.findViewById(R.id.vtv_remark_2);
			viewHold.vtv_btn_practice = (VerticalTextView) convertView.findViewById(R.id.vtv_btn_practice);
			viewHold.vtv_btn_remark = (VerticalTextView) convertView.findViewById(R.id.vtv_btn_remark);
			viewHold.vtv_btn_delete = (VerticalTextView) convertView.findViewById(R.id.vtv_btn_delete);
			viewHold.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if(item != null){
			// Example: with mCurPosition 2, row 2 shows ll_1, row 3 hides its divider, and rows 0,
			// 1, 4 and later show ll_2 with the divider visible.
			if(position == mCurPosition){
				convertView.setBackgroundResource(R.color.transparent);
				viewHold.ll_2.setVisibility(View.GONE);
				viewHold.ll_1.setVisibility(View.VISIBLE);
			}else{
				// The row just below the expanded one uses INVISIBLE, so the divider keeps its
				// space and the layout does not shift.
				if(position == mCurPosition + 1){
					viewHold.view_line.setVisibility(View.INVISIBLE);
				}else{
					viewHold.view_line.setVisibility(View.VISIBLE);
				}
				convertView.setBackgroundResource(R.drawable.selector_bg_color_1);
				viewHold.ll_1.setVisibility(View.GONE);
				viewHold.ll_2.setVisibility(View.VISIBLE);
			}
			// Listeners are attached again on every bind, replacing those from the view's earlier
			// use, and they read mCurPosition when clicked, not when bound.
			viewHold.vtv_btn_practice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mPracticeClickListener != null){
						mPracticeClickListener.onClick(v, mCurPosition);
					}
				}
			});
			viewHold.vtv_btn_remark.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mRemarkClickListener != null){
						mRemarkClickListener.onClick(v, mCurPosition);
					}
				}
			});
			viewHold.vtv_btn_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mDeleteClickListener != null){
						mDeleteClickListener.onClick(v, mCurPosition);
					}
				}
			});
			// Both layouts get text because mCurPosition decides which is visible. With no remark,
			// the name is the title and the remark slot is cleared so a recycled view drops an old
			// remark. With a remark, the remark becomes the title and the name moves to the second
			// slot.
			if(Tools.isEmpty(item.getRemark())){
				viewHold.vtv_name_1.setText(item.getName());
				viewHold.vtv_remark_1.setText("");
				viewHold.vtv_name_2.setText(item.getName());
				viewHold.vtv_remark_2.setText("");
			}else{
				viewHold.vtv_name_1.setText(item.getRemark());
				viewHold.vtv_remark_1.setText(item.getName());
				
				viewHold.vtv_name_2.setText(item.getRemark());
				viewHold.vtv_remark_2.setText(item.getName());
			}
		}
		
		return convertView;
	}
	class ViewHold{
		LinearLayout ll_1;
		LinearLayout ll_2;
		VerticalTextView vtv_name_1;
		VerticalTextView vtv_remark_1;
		VerticalTextView vtv_name_2;
		VerticalTextView vtv_remark_2;
		VerticalTextView vtv_btn_practice;
		VerticalTextView vtv_btn_remark;
		VerticalTextView vtv_btn_delete;
		View view_line;
	}
	
	public void setPracticeClickListener(OnMyClickListener clickListener) {
		mPracticeClickListener = clickListener;
	}
	public void setRemarkClickListener(OnMyClickListener clickListener) {
		mRemarkClickListener = clickListener;
	}
	public void setDeleteClickListener(OnMyClickListener clickListener) {
		mDeleteClickListener = clickListener;
	}
	/**
	 * Only stores the index; rows already drawn change when getView runs for them again.
	 */
	public void setCurPosition(int position) {
		mCurPosition = position;
	}
}
