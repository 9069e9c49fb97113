/*
 * Numbers the kinds of three-key infrared remote and maps a type number onto the matching
 * SHDevType value.
 */
package com.syrora.smallhost.config;

/**
 * 通用3个关键点的红外遥控器的类型
 */
public class GeneralIirTypeInThree {
    //空调
	public static final int AIR_TYPE_THREE=1;
	//电视
	public static final int TV_TYPE_THREE=2;
	//机顶盒
	public static final int JIDINGHE_TYPE_THREE=3;
	//DVD
	public static final int DVD_TYPE_THREE=4;
	//电风扇
	public static final int DFS_TYPE_THREE=5;
	//空气净化器
	public static final int AIR_CLEANER_THREE=6;
	//网络电视
	public static final int IPTV_TPYE_THREE=7;
	//投影仪
	public static final int PROJECTOR_TPYE_THREE=8;
	//音响
	public static final int AUD_TPYE_THREE=9;
	/**
	 * No branch in getDevTpyeWithThree handles 10.
	 */
	public static final int RSQ_TPYE_THREE=10;

	/**
	 * Maps iType 0, 1, 2, 3, 4, 7 and 9 to the type value of the matching SHDevType. Any other
	 * number, e.g. 5, 8 or 10, matches no branch and returns 0. The numbers follow the constants
	 * above, so getDevTpyeWithThree(TV_TYPE_THREE) returns the TV controller's value.
	 */
	public static int getDevTpyeWithThree(int iType) {
		SHDevType devType;
		int type = 0;
		if (iType == 2) {
			//电视
			devType = SHDevType.IirTvTelecontroller;
			type = devType.getTypeValue();
		} else if (iType == 1) {
			//空调
			devType = SHDevType.IirAirTelecontroller;
			type = devType.getTypeValue();
		} else if (iType == 0) {
			devType = SHDevType.IirDefindTelecontroller;
			type = devType.getTypeValue();
		} else if (iType == 3) {
			//机顶盒
			devType = SHDevType.IirJidingheTelecontroller;
			type = devType.getTypeValue();
		} else if (iType == 4) {
			//DVD
			devType = SHDevType.IirDvdTelecontroller;
			type = devType.getTypeValue();
		} else if (iType == 7) {
			//IPTV
			devType = SHDevType.IirIptvTelecontroller;
			type = devType.getTypeValue();
		} else if (iType == 9) {
			devType = SHDevType.IirAudTelecontroller;
			type = devType.getTypeValue();
		}
		return type;
	}
}
