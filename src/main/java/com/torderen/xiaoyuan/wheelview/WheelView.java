/*
 * Vertical picker view. An adapter supplies the item count and text, currentItem is the selected
 * index, and offset holds the drag in progress in pixels. onTouchEvent turns finger movement into
 * offset, and onDraw draws the items shifted by it. On release the offset is rounded to whole rows
 * and added to currentItem through normalize, which wraps when cyclic and clamps otherwise.
 * Listeners hear start once per drag and finish after currentItem is updated.
 */
package com.torderen.xiaoyuan.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.torderen.xiaoyuan.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择控件：显示 visibleItems 行文字，当前项在中间一行。
 * 手指向上拖动选择后面的项，松开时停在最近的一项（无惯性动画）。
 */
public class WheelView extends View {
	/** 默认行高(dp)，布局完成后行高为 getHeight() / visibleItems */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	/**
	 * When true, indexes wrap modulo the item count and drags are not clamped at the ends.
	 */
	private boolean cyclic = false;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	// 拖动状态：offset 为手指向上移动的距离(px)
	private boolean scrolling = false;
	private float startY;
	private float offset;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private float density;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1f, density));
	}

	/** 设置适配器，当前项保持在范围内 */
	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Normalising again keeps currentItem valid for the new count. For example, index 30 with
		// a 12-item adapter becomes 11, or 6 when cyclic.
		currentItem = normalize(currentItem);
		offset = 0;
		requestLayout();
		invalidate();
	}

	/** 是否循环滚动 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		currentItem = normalize(currentItem);
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** 可见行数，当前项在中间 */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		currentItem = normalize(index);
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	// 循环时取模，否则夹到 [0, count-1]
	private int normalize(int index) {
		int count = count();
		if (count == 0) {
			return 0;
		}
		if (cyclic) {
			// The double modulo handles negative indexes. For example, index -1 with count 12
			// gives ((-1 % 12) + 12) % 12 = 11.
			return ((index % count) + count) % count;
		}
		return Math.max(0, Math.min(count - 1, index));
	}

	private int itemHeight() {
		if (getHeight() > 0) {
			return Math.max(1, getHeight() / visibleItems);
		}
		// Before layout the height is 0, so the rounded 40dp default row is used. For example,
		// density 2.0 gives 80 px.
		return (int) (DEFAULT_ITEM_HEIGHT_DP * density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		for (int i = 0; i < count(); i++) {
			maxWidth = Math.max(maxWidth, textPaint.measureText(adapter.getItemText(i)));
		}
		// Width fits the widest item text plus 20dp, then the padding. Height is visibleItems
		// default rows, for example 5 × 80 = 400 px at density 2.
		int width = (int) (maxWidth + 20 * density) + getPaddingLeft() + getPaddingRight();
		int height = (int) (DEFAULT_ITEM_HEIGHT_DP * density + 0.5f) * visibleItems;
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = itemHeight();
		float center = getHeight() / 2f;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// 中间一行上下的分隔线
		canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, linePaint);
		canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, linePaint);
		int count = count();
		if (count == 0) {
			return;
		}
		// offset splits into whole rows (shift) and a remainder (rest). For example, offset 130
		// with h 80 gives shift 1 and rest 50, so item currentItem+1 is drawn 50 px above the
		// center.
		int shift = (int) (offset / h);
		float rest = offset - shift * h;
		// One extra row is drawn on each side so rows sliding into view appear during a drag. For
		// example, 5 visible rows gives i from -3 to 3.
		int half = visibleItems / 2 + 1;
		float textMiddle = (textPaint.ascent() + textPaint.descent()) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + shift + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = center + i * h - rest;
			boolean selected = Math.abs(y - center) < h / 2f;
			textPaint.setColor(selected ? 0xFF333333 : 0xFF999999);
			textPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(adapter.getItemText(index), x, y - textMiddle, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			offset = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				notifyStarted();
			}
			setOffset(startY - event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 只有按下/抬起而没有移动事件时也按位移处理
			if (!scrolling && event.getY() != startY) {
				scrolling = true;
				notifyStarted();
			}
			if (scrolling) {
				setOffset(startY - event.getY());
				// Rounding picks the nearest row. For example, offset 130 with h 80 is 1.625 rows,
				// so steps is 2; an offset of 30 rounds to 0 and currentItem stays.
				int steps = Math.round(offset / itemHeight());
				scrolling = false;
				offset = 0;
				// currentItem is updated before notifyFinished, so listeners read the settled
				// value through getCurrentItem.
				currentItem = normalize(currentItem + steps);
				invalidate();
				notifyFinished();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	// 非循环时不能拖过两端
	private void setOffset(float value) {
		if (!cyclic) {
			int h = itemHeight();
			// The clamp keeps the item the drag reaches within range. For example, currentItem 2
			// of 10 with h 80 limits offset to -160..560.
			value = Math.max(-currentItem * h, Math.min((count() - 1 - currentItem) * h, value));
		}
		offset = value;
		invalidate();
	}

	private void notifyStarted() {
		for (int i = 0; i < scrollingListeners.size(); i++) {
			scrollingListeners.get(i).onScrollingStarted(this);
		}
	}

	private void notifyFinished() {
		for (int i = 0; i < scrollingListeners.size(); i++) {
			scrollingListeners.get(i).onScrollingFinished(this);
		}
	}
}
