/*
 * Binds rows of an alarm cursor to reminder list items and turns taps on them into alarm changes.
 * newView inflates each row, and bindView builds an Alarm from the cursor's current row and fills
 * the AM/PM, time and repeat texts. The switch text toggles the alarm through Alarms and refreshes
 * the list. A tap opens RemindEditActivity with the alarm id, and a long press opens deleteDialog,
 * which deletes only after the dialog's second button is pressed.
 */
package cn.daldevik.pt.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.remind.RemindEditActivity;
import cn.daldevik.pt.alarm.Alarm;
import cn.daldevik.pt.alarm.Alarms;
import cn.daldevik.pt.widget.dialog.MessageDialog;

public class AlarmAdapter extends CursorAdapter{

	private LayoutInflater inflater;
	/**
	 * Context given at construction; deleteDialog uses it rather than the one passed to bindView.
	 */
	private Context context;	
	public AlarmAdapter(Context context,Cursor c) {
		super(context, c);
		this.context=context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final Alarm alarm = new Alarm(cursor);
		TextView tv_am_pm =(TextView) view.findViewById(R.id.tv_am_pm);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_repeat = (TextView) view.findViewById(R.id.tv_repeat);
		TextView tv_switch = (TextView) view.findViewById(R.id.tv_switch);
		if(alarm.hour>=12){
			tv_am_pm.setText("下午");
		}else{
			tv_am_pm.setText("上午");
		}
		// Hour is shown modulo 12 and minutes are padded to two digits, so hour 13, minute 5
		// becomes "1:05" beside "下午" (afternoon).
		tv_time.setText(String.valueOf(alarm.hour %12)+":"+ String.format("%02d", alarm.minutes));
		String daysOfWeekStr=alarm.daysOfWeek.toString(context, true);
		// An empty repeat description hides the line but keeps its space, since INVISIBLE still
		// takes layout room.
		if(daysOfWeekStr == null || daysOfWeekStr.length() == 0) {
			tv_repeat.setVisibility(View.INVISIBLE);
		}else{
			// A one-time ("单次") alarm that is disabled is shown as never ("永不") instead.
			if(daysOfWeekStr.equals("单次")&&!alarm.enabled){
				daysOfWeekStr="永不";
			}
			// A blank or whitespace-only label is left out; otherwise the label goes first, joined
			// by a comma, as in "Work,单次".
			if(alarm.label==null||alarm.label.equals("")||alarm.label.trim().equals("")){
				tv_repeat.setText(daysOfWeekStr);
			}else{
				tv_repeat.setText(alarm.label+","+daysOfWeekStr);
			}
			tv_repeat.setVisibility(View.VISIBLE);
		}
		
		// The switch shows the action it will perform: an enabled alarm shows "关闭" (off) and a
		// disabled one shows "打开" (on), and the two states also get different text colors.
		if(alarm.enabled){
			tv_switch.setText("关闭");
			ColorStateList csl=context.getResources().getColorStateList(R.color.selector_text_color_3);
			tv_switch.setTextColor(csl);
			tv_am_pm.setTextColor(context.getResources().getColor(R.color.col_3a));
			tv_time.setTextColor(context.getResources().getColor(R.color.col_3a));
		}else{
			tv_switch.setText("打开");
			ColorStateList csl=context.getResources().getColorStateList(R.color.selector_text_color_4);
			tv_switch.setTextColor(csl);
			tv_am_pm.setTextColor(context.getResources().getColor(R.color.col_666));
			tv_time.setTextColor(context.getResources().getColor(R.color.col_666));
		}
		tv_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			updateIndicatorAndAlarm(alarm);
			AlarmAdapter.this.notifyDataSetChanged();
			}
			
			// Flips the enabled state that was read when the row was bound.
			private void updateIndicatorAndAlarm(final Alarm alarm) {
				if (alarm.enabled) {
					//注销启用的提醒 关闭按钮变开启
		            Alarms.enableAlarm(context, alarm.id, false);
				} else {
					//启用提醒  开启变关闭
		            Alarms.enableAlarm(context, alarm.id, true);
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, RemindEditActivity.class);
				intent.putExtra("alarm_id", alarm.id);
				context.startActivity(intent);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				deleteDialog(alarm.id);
				// 返回true表示长按已处理，松手时不再触发点击（否则编辑界面会和删除对话框一起打开）
				return true;
			}
		});
	}
	public void deleteDialog(final int alarmId){
		MessageDialog msgDialog=new MessageDialog(context);
		msgDialog.setMessage("确定删除吗?");
		msgDialog.setBtn2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Alarms.deleteAlarm(context, alarmId);
			}
		});
		msgDialog.show();
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.layout_remind_item, parent, false);
	}
	
}
