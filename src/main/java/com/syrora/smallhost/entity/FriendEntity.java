package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * One entry of the relay server's friendlist (cmd 1032). Types 5 to 7 are hosts; online "0" means
 * online. cmd and showmenu are set locally for the list rows.
 */
public class FriendEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String friendname;//host MAC or user name
	private String disname;//display name
	private int type;
	private String online;
	private int cmd;
	private int showmenu;

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public String getDisname() {
		return disname;
	}

	public void setDisname(String disname) {
		this.disname = disname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getShowmenu() {
		return showmenu;
	}

	public void setShowmenu(int showmenu) {
		this.showmenu = showmenu;
	}

}
