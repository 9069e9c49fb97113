/*
 * A serializable brand record with six instance fields, each with a getter and setter that store
 * the value unchanged. Its strings stay null and id stays 0 until set.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * One brand from the IR code cloud, cached per appliance type.
 */
public class IRBlandsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A long like Brand's id, so one can be copied to the other without narrowing.
	 */
	private long id;
	private String cn;
	private String en;
	private String tw;
	private String pinyin;
	private String remarks;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public String getTw() {
		return tw;
	}

	public void setTw(String tw) {
		this.tw = tw;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

}
