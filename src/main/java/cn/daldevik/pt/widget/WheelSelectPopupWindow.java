package cn.daldevik.pt.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.daldevik.pt.R;
import cn.daldevik.pt.wheelview.WheelView;
import cn.daldevik.pt.wheelview.adapter.WheelViewAdapter;

/**
 * 底部弹出的滚轮选择框：一个滚轮加“取消”“确定”，点确定时关闭并回调监听，
 * 监听里用getCurrentItem()取选中的项
 */
public class WheelSelectPopupWindow extends PopupWindow {

	private WheelView mWheelView;

	public WheelSelectPopupWindow(Activity context, final View.OnClickListener okListener, WheelViewAdapter adapter) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_wheel_select_popup, null);
		mWheelView = (WheelView) view.findViewById(R.id.wv_select);
		mWheelView.setViewAdapter(adapter);
		view.findViewById(R.id.tv_wheel_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.tv_wheel_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public int getCurrentItem() {
		return mWheelView.getCurrentItem();
	}

	public void setCurrentItem(int index) {
		mWheelView.setCurrentItem(index);
	}
}
