package com.syrora.smallhost.dialog;

/**
 * Marks one pending request of the request managers; cancel() retires it when a reply, a newer
 * request or a reset comes first.
 */
public class RequestTask {

	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}
}
