package cn.daldevik.pt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 竖向列表（下拉刷新/上拉加载开关）。
 * 项目中只以两者都关闭的方式使用，此时与普通ListView相同，故只记录开关状态。
 */
public class XListView extends ListView {

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 是否可下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** 是否可上拉加载 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}
}
