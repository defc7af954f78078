/*
 * Shows each SongAlbumEntity as a row with only its name, hiding the count view, and reuses
 * recycled rows through a ViewHold tag.
 */
package cn.daldevik.pt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.daldevik.pt.R;
import cn.daldevik.pt.entity.SongAlbumEntity;
import cn.daldevik.pt.widget.VerticalTextView;

public class SongAdapter extends ListAdapter<SongAlbumEntity>{

	public SongAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SongAlbumEntity item = mList.get(position);
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_song_item, null);
			// Set once at inflation and kept across reuse. The row is inflated with a null parent,
			// so the root's layout_ attributes are not applied.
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
			// vtv_count is hidden on every bind, so no recycled row can show it.
			viewHold.vtv_count.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	class ViewHold{
		VerticalTextView vtv_name;
		VerticalTextView vtv_count;
	}
	
}
