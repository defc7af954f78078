/*
 * Lays text out in vertical columns that fill from the right edge leftward, each column running
 * top to bottom. onMeasure must run before draw, because it stores the usable column height in
 * mNewHeight and sets mIsShowEnd when the text is longer than that height, and draw reads both.
 * getWordHeight gives the length of the text as one column, getWordWidth replays the column
 * wrapping to count columns, and draw repeats that same wrapping while painting. Single-byte
 * characters and the symbols accepted by isChineseSymbols are drawn turned 90 degrees and advance
 * by their measured width; every other character is drawn upright and advances by the text size.
 */
package cn.daldevik.pt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import cn.daldevik.pt.utils.CommonUtils;

public class VerticalTextView extends TextView {

	private int mNewHeight = 0;
	private int mNewWidth = 0;
	/**
	 * Set in onMeasure when the full single-column text length exceeds mNewHeight; draw reads it
	 * only in single-line mode, to end the text with an ellipsis.
	 */
	private boolean mIsShowEnd;
	/** 是单行显示 */
	public boolean mSingleLine;

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int gravity = getGravity();
		// Keeps only the horizontal part of the existing gravity and forces TOP.
		setGravity(Gravity.TOP | (gravity & Gravity.HORIZONTAL_GRAVITY_MASK));
		// Any ellipsize setting from the attributes turns on single-line mode, which stops column
		// wrapping in both getWordWidth and draw.
		mSingleLine = getEllipsize() != null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs first so that getMeasuredHeight and getMeasuredWidth hold the default TextView
		// results, which the non-AT_MOST branches below reuse.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int wordHeight = getWordHeight();

		// Under an AT_MOST limit the height becomes the text's single-column length, or is clamped
		// to the limit with mIsShowEnd set when the text is longer.
		if (heightMode == MeasureSpec.AT_MOST) {// 高度有上限
			if (wordHeight > heightSize) {
				mNewHeight = heightSize;
				mIsShowEnd = true;
			}
			else {
				mNewHeight = wordHeight;
				mIsShowEnd = false;
			}
		}
		else {// 使用测量出的高度
			mNewHeight = getMeasuredHeight();
			if (wordHeight > mNewHeight) {
				mIsShowEnd = true;
			}
			else {
				mIsShowEnd = false;
			}
		}

		// Only an EXACTLY width keeps the measured width; otherwise the columns needed at
		// mNewHeight decide it, capped at widthSize unless widthSize is 0, which is treated as no
		// limit.
		if (widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.UNSPECIFIED) {// 确定值
			mNewWidth = getMeasuredWidth();
		}
		else {// MeasureSpec.AT_MOST or UNSPECIFIED
			int wordWidth = getWordWidth(mNewHeight);
			if (wordWidth > widthSize && widthSize != 0)
				mNewWidth = widthSize;
			else
				mNewWidth = wordWidth;
		}

		// When the text fits under an AT_MOST limit, one extra dip is added to the measured
		// height, but mNewHeight itself stays unpadded for draw.
		if (heightMode == MeasureSpec.AT_MOST && wordHeight < heightSize) {
			setMeasuredDimension(mNewWidth, mNewHeight + CommonUtils.dip2px(getContext(), 1));
		}
		else {
			setMeasuredDimension(mNewWidth, mNewHeight);
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		return super.setFrame(l, t, r, b);
	}

	@Override
	public void setSingleLine(boolean singleLine) {
		mSingleLine = singleLine;
		super.setSingleLine(singleLine);
	}

	@Override
	public void draw(Canvas canvas) {
		float height = 0;// 初始高度(每绘制完一个文字需要移动的y坐标)
		float textSize = this.getTextSize();// 文字大小
		String viewText = this.getText().toString();// 获取内容

		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize); // 设置字体大小
		// The text colour follows the current drawable state, so state-specific colours from the
		// colour list apply.
		int currentTextColor = getTextColors().getColorForState(getDrawableState(), 0);
		paint.setColor(currentTextColor);
		Paint.FontMetrics fm = paint.getFontMetrics();// 获取绘画的fm
		float ascentY = fm.ascent;// the recommended distance above the text baseline to draw (always <= 0).
		float descentY = fm.descent;
		// One column is textHeight wide, the rounded-up distance from ascent to descent.
		float textHeight = (float) Math.ceil(descentY - ascentY);

		// width measures from the right edge of the view to the left edge of the current column,
		// so the first column spans viewWidth - textHeight to viewWidth.
		float width = textHeight;// 宽度(绘制完文字列后偏移的x坐标 从右往左)
		float y = 0;
		// Upright glyphs use the baseline y + height, which puts the top of the glyph's ascent at
		// the current offset down the column.
		y = 0 - ascentY;
		int viewWidth = getWidth(); // 因为是要计算multiLine的所以使用getWidth()

		for (int i = 0; i < viewText.length(); i++) {
			String letter = String.valueOf(viewText.charAt(i));// 绘制的内容
			float wordWidth = paint.measureText(letter); // 每个文字的X轴宽度
			float endMeasureTextWith = paint.measureText("…");
			// Byte length in the platform default charset; on Android that is UTF-8, so only ASCII
			// characters give 1.
			int lLen = letter.getBytes().length;

			if (lLen == 1 || isChineseSymbols(viewText.charAt(i))) {// 英文字符和符号

				// In single-line overflow mode, once this glyph plus an ellipsis would pass
				// mNewHeight, the ellipsis is drawn in its place and drawing stops; for example
				// mNewHeight 100, ellipsis 30 wide, offset 40 and glyph 40 gives 80 > 70, so the
				// ellipsis goes at offset 40.
				if (mSingleLine && mIsShowEnd) {// 单行且放不下时绘制省略号
					if (height + wordWidth > mNewHeight - endMeasureTextWith) {
						this.rotate90DrawText(canvas, paint, "…", height, width - textHeight * 0.4f);
						break;
					}
				}

				// Multi-line wrap: a glyph that would pass mNewHeight starts a new column
				// textHeight further left at offset 0; getWordWidth uses the same test, so the
				// measured width matches the drawn columns.
				if (!mSingleLine && height + wordWidth > mNewHeight) {// X轴要绘制的坐标大于内容高度
					width += textHeight;
					height = 0;// Y轴初始化
				}
				// Rotation turns the glyph's top toward the right, so a baseline at width -
				// descentY makes the descent end at the column's left edge while the ascent
				// reaches about its right edge.
				this.rotate90DrawText(canvas, paint, letter, height, width - descentY);// 旋转90绘制英文
				height += wordWidth;
			}
			else {// 汉字
				if (mSingleLine && mIsShowEnd) {// 单行且放不下时绘制省略号
					if (height + textSize > mNewHeight - endMeasureTextWith) {
						this.rotate90DrawText(canvas, paint, "…", height, width - textHeight * 0.4f);
						break;
					}
				}

				// Same wrapping as above, but upright characters always advance by the text size
				// rather than by their measured width.
				if (!mSingleLine && height + textSize > mNewHeight) {// X轴要绘制的坐标大于内容高度
					width += textHeight;
					height = 0;// Y轴初始化
				}
				// (textHeight - wordWidth) / 2 centres the glyph across the column; with a 40-wide
				// column and a 30-wide glyph it starts 5 in from the column's left edge at
				// viewWidth - width.
				canvas.drawText(letter, viewWidth - width + (textHeight - wordWidth) / 2, y + height, paint);
				height += textSize;
			}
		}
	}

	/**
	 * 90度旋转文字
	 */
	private void rotate90DrawText(Canvas canvas, Paint paint, String letter, float height, float width) {

		// The save and restore pair undoes the translate and rotate, so the upright drawing done
		// afterwards in draw uses the normal frame.
		canvas.save();
		canvas.translate(this.getWidth(), 0);
		// After the origin moves to the right edge and turns clockwise, the x argument runs down
		// the view and the y argument runs leftward from the right edge, so height is the column
		// offset and width is the distance from the right edge.
		canvas.rotate(90);
		canvas.drawText(letter, height, width, paint);
		canvas.restore();
	}

	/**
	 * 获取文字高度
	 */
	private int getWordHeight() {
		// Sums each character's advance as if all the text sat in one column, using draw's
		// per-character rule; for example "ab" plus one Han character at text size 40 gives the
		// two measured widths plus 40, rounded up.
		float textSize = this.getTextSize();// 文字大小
		String viewText = this.getText().toString();// 获取内容
		float height = 0;// 初始高度(每绘制完一个文字需要移动的y坐标)

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(this.getTextSize());
		Paint.FontMetrics fm = p.getFontMetrics();// 获取绘画的fm
		float ascentY = fm.ascent;// the recommended distance above the text baseline to draw (always <= 0).
		float descentY = fm.descent;
		float textHeight = (float) Math.ceil(descentY - ascentY);

		// 遍历当前字符串
		for (int i = 0; i < viewText.length(); i++) {
			String letter = String.valueOf(viewText.charAt(i));// 绘制的内容
			int lLen = letter.getBytes().length;
			float txtDistance = p.measureText(letter); // 每个文字的X轴宽度
			if (lLen == 1 || isChineseSymbols(viewText.charAt(i))) {
				height += txtDistance;
			}
			else {
				height += textSize;
			}
		}
		return (int) Math.ceil(height);
	}

	/**
	 * 获取文字宽度
	 */
	private int getWordWidth(int maxHeight) {
		float textSize = this.getTextSize();// 文字大小
		String viewText = this.getText().toString();// 获取内容
		float height = 0;// 初始高度(每绘制完一个文字需要移动的y坐标)

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(textSize); // 设置大小
		Paint.FontMetrics fm = p.getFontMetrics();// 获取绘画的fm
		float ascentY = fm.ascent;// the recommended distance above the text baseline to draw (always <= 0).
		float descentY = fm.descent;
		float textHeight = (float) Math.ceil(descentY - ascentY);

		float width = textHeight;// 宽度

		// Replays draw's wrapping rule against maxHeight and returns the column count times
		// textHeight; empty text or single-line mode gives one column, and a first glyph longer
		// than maxHeight adds a column before it is placed, just as draw does.
		to: for (int i = 0; i < viewText.length(); i++) {
			if (mSingleLine) {
				break to;// 单行情况跳出循环
			}
			String letter = String.valueOf(viewText.charAt(i));// 绘制的内容
			float txtDistance = p.measureText(letter); // 每个文字的X轴宽度
			int lLen = letter.getBytes().length;
			if (lLen == 1 || isChineseSymbols(viewText.charAt(i))) {
				if (height + txtDistance > maxHeight) {// Y轴要绘制的坐标大于内容高度
					width += textHeight;
					height = 0;// Y轴初始化
				}
				height += txtDistance;
			}
			else {
				if (height + textSize > maxHeight) {// Y轴要绘制的坐标大于内容高度
					width += textHeight;
					height = 0;// Y轴初始化
				}
				height += textSize;
			}
		}

		return (int) Math.ceil(width);
	}

	/**
	 * True only for the listed full-width quotes, brackets, dash, ellipsis, flat and sharp;
	 * callers treat these like ASCII, drawing them rotated and advancing by their measured width.
	 */
	private boolean isChineseSymbols(char c) {
		boolean flag = false;
		switch (c) {
			case '‘':
				flag = true;// 中文单引号开
				break;
			case '’':
				flag = true;// 中文单引号闭
				break;
			case '“':
				flag = true;// 中文双引号开
				break;
			case '”':
				flag = true;// 中文双引号闭
				break;
			case '（':
				flag = true;// 开括号
				break;
			case '）':
				flag = true;// 闭括号
				break;
			case '《':
				flag = true;// 开书名号
				break;
			case '》':
				flag = true;// 闭书名号
				break;
			case '—':
				flag = true;// 破折号
				break;
			case '…':
				flag = true;// 省略号
				break;
			case '♭':
				flag = true;// 降号
				break;
			case '♯':
				flag = true;// 升号
				break;
			case '【':
				flag = true;// 开黑括号
				break;
			case '】':
				flag = true;// 闭黑括号
				break;
			default:
				break;
		}
		return flag;
	}

}
