package com.syrora.smallhost.tool;

/**
 * 回调方法
 */
public interface ActionCallback {
	/**
	 * 完成回调
	 */
	public void onComplete();
}
