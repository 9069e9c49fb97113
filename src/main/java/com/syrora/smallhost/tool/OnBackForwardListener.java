/*
 * Single-method listener interface; implementers supply onbackForward.
 */
package com.syrora.smallhost.tool;

public interface OnBackForwardListener {
	public void onbackForward();
}
