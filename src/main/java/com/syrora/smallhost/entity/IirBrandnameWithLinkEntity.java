package com.syrora.smallhost.entity;

import com.syrora.smallhost.view.contactListView.ChineseToEnglish;

import java.io.Serializable;

/**
 * A brand of the IR code database with its model codes, for the brand list. The index letter is
 * taken from the name: the upper-case first letter of its pinyin, or "@" when that is not A-Z.
 */
public class IirBrandnameWithLinkEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String na;//brand name
	private String letter;
	private String[] modelArray;//model codes

	public String getNa() {
		return na;
	}

	public void setNa(String na) {
		this.na = na;
		String first = ChineseToEnglish.toPinyin(na);
		first = first == null || first.length() == 0 ? "" : first.substring(0, 1).toUpperCase();
		this.letter = first.matches("[A-Z]") ? first : "@";
	}

	public String getLetter() {
		return letter;
	}

	public String[] getModelArray() {
		return modelArray;
	}

	public void setModelArray(String[] modelArray) {
		this.modelArray = modelArray;
	}

}
