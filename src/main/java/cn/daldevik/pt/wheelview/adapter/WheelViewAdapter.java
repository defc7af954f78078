package cn.daldevik.pt.wheelview.adapter;

/**
 * 滚轮的数据：项数和每一项显示的文字
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * index越界时返回null
	 */
	CharSequence getItemText(int index);
}
