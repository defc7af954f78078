/*
 * Shows each MidiInfoEntity as a row with its name and, for songs practiced at least once, a
 * training-count line; row views are recycled and their children cached in a ViewHold tag.
 */
package cn.daldevik.pt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.daldevik.pt.R;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.widget.VerticalTextView;

public class SongAlbumAdapter extends ListAdapter<MidiInfoEntity>{

	public SongAlbumAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MidiInfoEntity item = mList.get(position);
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_song_album_item, null);
			convertView.setBackgroundResource(R.drawable.selector_bg_color_1);
			viewHold = new ViewHold();
			viewHold.vtv_name = (VerticalTextView) convertView.findViewById(R.id.vtv_name);
			viewHold.vtv_count = (VerticalTextView) convertView.findViewById(R.id.vtv_count);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if(item != null){
			viewHold.vtv_name.setText(item.getName());
			// Both branches set visibility because a recycled view may come from a row in the
			// other state. Example: a count of 3 shows the line with the value formatted by
			// Tools.dateToCnDate, and a count of 0 or below hides it.
			if(item.getTrainingCount() > 0){
				viewHold.vtv_count.setVisibility(View.VISIBLE);
				viewHold.vtv_count.setText("唱过"+Tools.dateToCnDate(item.getTrainingCount())+"次");
			}else{
				viewHold.vtv_count.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	class ViewHold{
		VerticalTextView vtv_name;
		VerticalTextView vtv_count;
	}
	
}
