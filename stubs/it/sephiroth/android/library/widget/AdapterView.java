/*
 * 替代品：HListView 控件库（it.sephiroth.android.library.widget）的一个小型替代实现，
 * 不是原库。只提供本项目代码调用到的成员：横向列表的基类与条目点击监听。
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * 横向列表的基类：横向滚动，持有条目点击监听
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

	/** 条目点击监听 */
	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public AdapterView(Context context) {
		super(context);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** 通知条目点击，position 含头部视图 */
	public boolean performItemClick(View view, int position, long id) {
		// Only the listener is called. The library's version also plays a click sound and sends an
		// accessibility event.
		if (mOnItemClickListener == null) {
			return false;
		}
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);
}
