/*
 * Holds the item list for subclass adapters: setList keeps the reference and refreshes, getCount
 * reports zero while no list is set, and an item's id is its position.
 */
package cn.daldevik.pt.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类，持有数据列表
 */
public abstract class ListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mList;

	public ListAdapter(Activity context) {
		mContext = context;
	}

	/** 设置数据列表（保留引用，调用方之后修改列表再通知刷新即可） */
	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
