/*
 * Names room and scene icons as public static strings and turns a drawable name into a resource id
 * through the application's resources. The room fields hold drawable names that can be passed to
 * getIconId. The fields are not final, so any code may reassign them, and getIconId looks up
 * whatever name it is given.
 */
package com.syrora.smallhost.config;

public class IconList {

	public static String room_keting = "room_keting";// 客厅图标
	public static String room_canting = "room_canting";
	public static String room_woshi = "room_woshi";
	public static String room_shufang = "room_shufang";
	public static String room_cheku = "room_cheku";
	public static String room_huayuan = "room_huayuan";
	public static String room_chufang = "room_chufang";
	/**
	 * The value here is "room_yule", not the field name, so the drawable looked up for this room
	 * is "room_yule".
	 */
	public static String room_yulejian = "room_yule";
	public static String room_youyongchi = "room_youyongchi";
	public static String room_jianshenfang = "room_jianshenfang";
	public static String room_xishoujian = "room_xishoujian";
	public static String room_yangtai = "room_yangtai";
	public static String room_batai = "room_batai";
	public static String room_sangnafang = "room_sangnafang";

	public static String scene_custom_1 = "";
	public static String scene_custom_2 = "";
	public static String scene_huanyin = "";
	public static String scene_huike = "";
	public static String scene_jiucan = "";
	public static String scene_likai = "";
	public static String scene_shuimian = "";
	public static String scene_yule = "";

	/**
	 * Looks up a drawable under com.syrora.dorsavan, not this class's package; Android returns 0
	 * when no drawable has that name, so callers must check for 0.
	 */
	public static int getIconId(String iconName) {
		return XHCApplication.getContext().getResources()
				.getIdentifier(iconName, "drawable", "com.syrora.dorsavan");
	}
}
