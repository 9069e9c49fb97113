package com.syrora.smallhost.utils;

import java.io.Serializable;

/**
 * The action a request belongs to, as held by ReturnValue.acton. Nothing in the app sets or reads
 * it; it is Serializable because ReturnValue is.
 */
public class RequestAction implements Serializable {

	private static final long serialVersionUID = 1L;
}
