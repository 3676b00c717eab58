/*
 * ImageView that draws its image normally and then a light-gray outline one pixel wide on top.
 */
package com.torderen.xiaoyuan.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带细边框的图片
 */
public class BorderImageView extends ImageView {

	private Paint paint = new Paint();

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Right and bottom are width−1 and height−1 so the stroke stays inside the view. For
		// example, a 100×50 view is outlined over pixels 0..99 by 0..49.
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
	}
}
