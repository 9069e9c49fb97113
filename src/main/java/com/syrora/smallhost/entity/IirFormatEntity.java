/*
 * Holds one format record as plain properties, stored and returned unchanged with no checks; unset
 * ints read 0 and unset strings read null.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * A row of the formats table of the IR code database.
 */
public class IirFormatEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * fid is an int separate from id; nothing here keeps the two equal or related.
	 */
	private int fid;
	private int device_id;
	private String format_name;
	private String format_string;
	private String c3rv;
	/**
	 * matchs is kept as one String as given; any list or format inside it is left to the code that
	 * reads it.
	 */
	private String matchs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getDevice_id() {
		return device_id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public String getFormat_name() {
		return format_name;
	}

	public void setFormat_name(String format_name) {
		this.format_name = format_name;
	}

	public String getFormat_string() {
		return format_string;
	}

	public void setFormat_string(String format_string) {
		this.format_string = format_string;
	}

	public String getC3rv() {
		return c3rv;
	}

	public void setC3rv(String c3rv) {
		this.c3rv = c3rv;
	}

	public String getMatchs() {
		return matchs;
	}

	public void setMatchs(String matchs) {
		this.matchs = matchs;
	}

}
