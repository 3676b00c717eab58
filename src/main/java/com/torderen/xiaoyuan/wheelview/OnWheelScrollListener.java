package com.torderen.xiaoyuan.wheelview;

/**
 * 滚轮滚动监听器
 */
public interface OnWheelScrollListener {
	/** 手指开始拖动滚轮时回调 */
	void onScrollingStarted(WheelView wheel);

	/** 手指松开、当前项已确定后回调 */
	void onScrollingFinished(WheelView wheel);
}
