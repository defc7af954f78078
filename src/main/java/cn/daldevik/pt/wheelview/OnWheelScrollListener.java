package cn.daldevik.pt.wheelview;

/**
 * 滚轮开始、结束滚动的监听
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	/**
	 * 手指松开、停在某一项之后调用，此时getCurrentItem()是新选中的项
	 */
	void onScrollingFinished(WheelView wheel);
}
