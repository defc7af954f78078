package cn.daldevik.pt.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.daldevik.pt.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动换项，松手后停在最近的一项，中间一行为选中项
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int TEXT_SIZE_SP = 18;

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	private boolean mCyclic = false;

	// 拖动状态：mScrollingOffset为手指拖过、还不满一项的距离，正数表示往后面的项滚
	private boolean mIsScrolling;
	private int mScrollingOffset;
	private float mLastY;

	private Paint mTextPaint;
	private Paint mCenterPaint;
	private Paint mLinePaint;

	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(0xFF999999);
		mCenterPaint = new Paint(mTextPaint);
		mCenterPaint.setColor(0xFF333333);
		mCenterPaint.setFakeBoldText(true);
		mLinePaint = new Paint();
		mLinePaint.setColor(0xFFCCCCCC);
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		mCurrentItem = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * 循环时越界的下标绕回，不循环时取最近的一端；不触发滚动监听
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		mCurrentItem = index;
		mScrollingOffset = 0;
		invalidate();
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		return (int) (mTextPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			CharSequence text = mViewAdapter.getItemText(i);
			if (text != null) {
				maxWidth = Math.max(maxWidth, (int) mCenterPaint.measureText(text.toString()));
			}
		}
		int width = maxWidth + getItemHeight() + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * 下标对应的项，循环时绕回；不存在时返回-1
	 */
	private int toItemIndex(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return -1;
		}
		if (mCyclic) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = toItemIndex(mCurrentItem + i);
			if (index < 0) {
				continue;
			}
			CharSequence text = mViewAdapter.getItemText(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? mCenterPaint : mTextPaint;
			float y = centerY + i * itemHeight - mScrollingOffset - (paint.ascent() + paint.descent()) / 2f;
			canvas.drawText(text.toString(), centerX, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float delta = mLastY - event.getY();
				mLastY = event.getY();
				if (!mIsScrolling) {
					mIsScrolling = true;
					for (OnWheelScrollListener listener : mScrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				scroll((int) delta);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsScrolling) {
					// 停在最近的一项
					int itemHeight = getItemHeight();
					if (mScrollingOffset > itemHeight / 2) {
						moveItem(1);
					} else if (mScrollingOffset < -itemHeight / 2) {
						moveItem(-1);
					}
					mScrollingOffset = 0;
					mIsScrolling = false;
					invalidate();
					for (OnWheelScrollListener listener : mScrollingListeners) {
						listener.onScrollingFinished(this);
					}
				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * 手指往上拖（delta为正）选后面的项；不循环时两端拖不出去
	 */
	private void scroll(int delta) {
		int itemHeight = getItemHeight();
		mScrollingOffset += delta;
		while (mScrollingOffset >= itemHeight) {
			if (!moveItem(1)) {
				mScrollingOffset = 0;
				break;
			}
			mScrollingOffset -= itemHeight;
		}
		while (mScrollingOffset <= -itemHeight) {
			if (!moveItem(-1)) {
				mScrollingOffset = 0;
				break;
			}
			mScrollingOffset += itemHeight;
		}
		if (!mCyclic && (mCurrentItem == 0 && mScrollingOffset < 0
				|| mCurrentItem == getItemsCount() - 1 && mScrollingOffset > 0)) {
			mScrollingOffset = 0;
		}
		invalidate();
	}

	private boolean moveItem(int step) {
		int index = toItemIndex(mCurrentItem + step);
		if (index < 0) {
			return false;
		}
		mCurrentItem = index;
		return true;
	}
}
