/*
 * 替代品：HListView 控件库（it.sephiroth.android.library.widget.HListView）的一个小型替代实现，
 * 不是原库。一个由 ListAdapter 供数据的横向列表：条目从左到右排列，支持条目点击、头部和尾部视图。
 * 每次数据变化时重建全部条目（本项目的列表都很短）。
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AdapterView<ListAdapter> {
	private LinearLayout mContainer;
	private ListAdapter mAdapter;
	private final List<View> mHeaderViews = new ArrayList<View>();
	private final List<View> mFooterViews = new ArrayList<View>();
	private boolean mHeaderDividersEnabled = true;
	private boolean mFooterDividersEnabled = true;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}

		@Override
		public void onInvalidated() {
			layoutItems();
		}
	};

	public HListView(Context context) {
		super(context);
		init(context);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(mContainer, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void addHeaderView(View v) {
		mHeaderViews.add(v);
		layoutItems();
	}

	public void addFooterView(View v) {
		mFooterViews.add(v);
		layoutItems();
	}

	public int getHeaderViewsCount() {
		return mHeaderViews.size();
	}

	public int getFooterViewsCount() {
		return mFooterViews.size();
	}

	public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
		mHeaderDividersEnabled = headerDividersEnabled;
	}

	public void setFooterDividersEnabled(boolean footerDividersEnabled) {
		mFooterDividersEnabled = footerDividersEnabled;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		layoutItems();
	}

	/** 按适配器重建全部子视图 */
	private void layoutItems() {
		mContainer.removeAllViews();
		for (View header : mHeaderViews) {
			addItemView(header);
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final View item = mAdapter.getView(i, null, mContainer);
			final int position = mHeaderViews.size() + i;
			final long id = mAdapter.getItemId(i);
			if (!item.hasOnClickListeners()) {
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						performItemClick(item, position, id);
					}
				});
			}
			addItemView(item);
		}
		for (View footer : mFooterViews) {
			addItemView(footer);
		}
	}

	private void addItemView(View v) {
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		int width = lp == null ? LayoutParams.WRAP_CONTENT : lp.width;
		mContainer.addView(v, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
	}
}
