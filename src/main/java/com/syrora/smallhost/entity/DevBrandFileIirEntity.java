/*
 * A serializable bean whose setters store values unchanged and whose getters return them. Its
 * strings stay null until set, and device_id and m_key_squen stay 0. No field is checked against
 * another, so a brand, model and key file that don't belong together are kept exactly as given.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * One IR code-library model as listed for search and adding: brand, model and the key file the
 * host loads. Built by IirDao from the brands, model and formats tables.
 */
public class DevBrandFileIirEntity implements Serializable {
	/**
	 * The serialVersionUID is fixed at 1, so the stream class id stays the same when fields are
	 * added and older serialized copies still load. Changing a field's type would break that.
	 */
	private static final long serialVersionUID = 1L;
	private String devNa;//m_search_string
	private String devProduct;//brand name
	/**
	 * device_id and m_key_squen are primitive ints, so a value that was never set reads as 0
	 * rather than null. Callers can't tell an unset value from a real 0.
	 */
	private int device_id;
	private String m_code;
	private String m_label;
	private String m_keyfile;
	private int m_key_squen;//m_key_squency
	/**
	 * file_url, format_string and format_rule are stored as given; nothing in this class parses or
	 * checks them.
	 */
	private String file_url;
	private String format_string;
	private String format_rule;//c3rv

	public String getDevNa() {
		return devNa;
	}

	public void setDevNa(String devNa) {
		this.devNa = devNa;
	}

	public String getDevProduct() {
		return devProduct;
	}

	public void setDevProduct(String devProduct) {
		this.devProduct = devProduct;
	}

	public int getDevice_id() {
		return device_id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public String getM_code() {
		return m_code;
	}

	public void setM_code(String m_code) {
		this.m_code = m_code;
	}

	public String getM_label() {
		return m_label;
	}

	public void setM_label(String m_label) {
		this.m_label = m_label;
	}

	public String getM_keyfile() {
		return m_keyfile;
	}

	public void setM_keyfile(String m_keyfile) {
		this.m_keyfile = m_keyfile;
	}

	public int getM_key_squen() {
		return m_key_squen;
	}

	public void setM_key_squen(int m_key_squen) {
		this.m_key_squen = m_key_squen;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public String getFormat_string() {
		return format_string;
	}

	public void setFormat_string(String format_string) {
		this.format_string = format_string;
	}

	public String getFormat_rule() {
		return format_rule;
	}

	public void setFormat_rule(String format_rule) {
		this.format_rule = format_rule;
	}

}
