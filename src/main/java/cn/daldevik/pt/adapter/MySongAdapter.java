/*
 * Renders each MyAlbumEntity as a list row showing the album name in brackets and a song-count
 * line, reusing recycled row views and caching their two VerticalTextView children in a ViewHold
 * tag.
 */
package cn.daldevik.pt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.daldevik.pt.R;
import cn.daldevik.pt.entity.MyAlbumEntity;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.widget.VerticalTextView;

public class MySongAdapter extends ListAdapter<MyAlbumEntity>{

	public MySongAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyAlbumEntity item = mList.get(position);
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_song_item, null);
			// The selector background is set only when a row is inflated, and recycled rows keep
			// it, so it is never reapplied per item.
			convertView.setBackgroundResource(R.drawable.selector_bg_color_1);
			viewHold = new ViewHold();
			viewHold.vtv_name = (VerticalTextView) convertView.findViewById(R.id.vtv_name);
			viewHold.vtv_count = (VerticalTextView) convertView.findViewById(R.id.vtv_count);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// A null element binds nothing, so the reused view keeps the text it showed before.
		if(item != null){
			viewHold.vtv_name.setText("【"+item.getName()+"】");
			viewHold.vtv_count.setText("共"+Tools.dateToCnDate(item.getCount())+"首曲谱");
		}
		
		return convertView;
	}
	class ViewHold{
		VerticalTextView vtv_name;
		VerticalTextView vtv_count;
	}
	
}
