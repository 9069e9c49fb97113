package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * One key cell of an IR learning grid. keyHow 1 = already learned, 0 = picked to learn now, 2 (a
 * new cell) = neither, so it can be picked; uiTag 1 = hidden filler cell;
 * uiType 1 = title cell; showTv 1 = label hidden; rightShow 1 = delete icon shown. threeKeyId is the
 * linked key id of a three-key remote.
 */
public class DevIirLearnKeyEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int keyId;
	private int keyType;
	private int keyHow = 2;
	private int uiTag;
	private int uiType;
	private int showTv;
	private int rightShow;
	private int threeKeyId;

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public int getKeyType() {
		return keyType;
	}

	public void setKeyType(int keyType) {
		this.keyType = keyType;
	}

	public int getKeyHow() {
		return keyHow;
	}

	public void setKeyHow(int keyHow) {
		this.keyHow = keyHow;
	}

	public int getUiTag() {
		return uiTag;
	}

	public void setUiTag(int uiTag) {
		this.uiTag = uiTag;
	}

	public int getUiType() {
		return uiType;
	}

	public void setUiType(int uiType) {
		this.uiType = uiType;
	}

	public int getShowTv() {
		return showTv;
	}

	public void setShowTv(int showTv) {
		this.showTv = showTv;
	}

	public int getRightShow() {
		return rightShow;
	}

	public void setRightShow(int rightShow) {
		this.rightShow = rightShow;
	}

	public int getThreeKeyId() {
		return threeKeyId;
	}

	public void setThreeKeyId(int threeKeyId) {
		this.threeKeyId = threeKeyId;
	}

}
