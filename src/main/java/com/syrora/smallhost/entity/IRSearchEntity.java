/*
 * Declares an empty serializable type with no fields or methods of its own.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class IRSearchEntity implements Serializable {
	private static final long serialVersionUID = 1L;

}
