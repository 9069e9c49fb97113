/*
 * Plain data holder for one contact in the contact list: a display name, a sort key that
 * CompareSort and UserAdapter both read, an update time and an avatar URL.
 */
package com.syrora.smallhost.view.contactListView;

import com.syrora.dorsavan.R;

public class User {
	private String name; // 姓名
	/**
	 * UserAdapter reads the first char of this key, so it must be non-null and non-empty.
	 * CompareSort puts the value "@" before all other keys.
	 */
	private String sortKey; // 分类用的关键字
	private long updateTime;
	private String avatarUrl;
	private int avatarResId = R.drawable.ic_launcher;

	public String getName() {
		return name;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
