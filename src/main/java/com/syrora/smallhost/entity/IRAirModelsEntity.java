package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * One remote model of a brand from the IR code cloud.
 */
public class IRAirModelsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String remoteid;
	private String model;

	public String getRemoteid() {
		return remoteid;
	}

	public void setRemoteid(String remoteid) {
		this.remoteid = remoteid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

}
