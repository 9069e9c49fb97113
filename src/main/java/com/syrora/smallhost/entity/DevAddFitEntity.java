package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * One row of a device-adding form: the field label and its input hint.
 */
public class DevAddFitEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String key;
	private String hint;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

}
