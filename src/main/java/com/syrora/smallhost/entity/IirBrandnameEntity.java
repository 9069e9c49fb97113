/*
 * Holds one brand record as plain properties: each setter stores its argument as given and each
 * getter returns it, with no checks and no defaults beyond Java's zero and null.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * A row of the brands table of the IR code database.
 */
public class IirBrandnameEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int device_id;
	private String brandname;
	private String ebrandname;
	private int model_q;
	private String others;
	/**
	 * The setter keeps the caller's array itself, not a copy, so later changes to that array show
	 * through getModel_list; nothing here ties its length to model_q.
	 */
	private String[] model_list;//model codes of the brand

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDevice_id() {
		return device_id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getEbrandname() {
		return ebrandname;
	}

	public void setEbrandname(String ebrandname) {
		this.ebrandname = ebrandname;
	}

	public int getModel_q() {
		return model_q;
	}

	public void setModel_q(int model_q) {
		this.model_q = model_q;
	}

	public String getOthers() {
		return others;
	}

	public void setOthers(String others) {
		this.others = others;
	}

	public String[] getModel_list() {
		return model_list;
	}

	public void setModel_list(String[] model_list) {
		this.model_list = model_list;
	}

}
