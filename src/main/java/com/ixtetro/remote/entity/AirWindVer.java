/*
 * Maps vertical swing to 1 for on and 0 for off, and getWindVer turns any input other than 1 into
 * VER_OFF.
 */
package com.ixtetro.remote.entity;

/**
 * 空调垂直摆风
 * 对应空调数值
 */
public enum AirWindVer {
	/**
	 * 关
	 */
	VER_OFF(0),
	/**
	 * 开
	 */
	VER_ON(1),
	;
	
	private final int value;
	
	private AirWindVer(int value) {           
        this.value = value;
    }

	public static AirWindVer getWindVer(int state) {
		switch (state) {
		case 1:
			return VER_ON;
		default:
			return VER_OFF;
		}
	}
	
	public int value() {
        return value;
    }
}
