/*
 * Binds TrajectoryEntity items to rows showing the content text and, when present, the creation
 * date, with a ViewHolder that looks up the child views once per inflated row and is stored as the
 * view's tag.
 */
package cn.daldevik.pt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.entity.TrajectoryEntity;
import cn.daldevik.pt.utils.DateConvertor;
import cn.daldevik.pt.utils.Tools;

public class PracticeTrajectoryAdapter extends ListAdapter<TrajectoryEntity>{

	public PracticeTrajectoryAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// entity is used without a null check, so each element of mList must be non-null.
		TrajectoryEntity entity = mList.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.practice_trajectory_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_content1.setText(entity.getContent());
		// With an empty date, tv_more is cleared, so a recycled row does not keep the date of the
		// row it showed before.
		if(!Tools.isEmpty(entity.getCreatedDate())){
			// createdDate holds a number as a string; Long.parseLong throws NumberFormatException
			// on non-numeric text, and DateConvertor.getStringToDate turns the parsed value into
			// the displayed text.
			holder.tv_more.setText(DateConvertor.getStringToDate(Long.parseLong(entity.getCreatedDate())));
		}else{
			holder.tv_more.setText("");
		}
		return convertView;
	}

	static class ViewHolder {

		TextView tv_content1;
		TextView tv_more;
		View v_line;

		public ViewHolder(View v) {
			tv_content1 = (TextView) v.findViewById(R.id.tv_content1);
			tv_more = (TextView) v.findViewById(R.id.tv_more);
			v_line = v.findViewById(R.id.v_line);
		}
	}
}
