/*
 * Maps horizontal swing to 1 for on and 0 for off, and getWindHoz turns any input other than 1
 * into HOZ_OFF.
 */
package com.ixtetro.remote.entity;

/**
 * 空调水平摆风
 * 对应空调数值
 */
public enum AirWindHoz {
	/**
	 * 关
	 */
	HOZ_OFF(0),
	/**
	 * 开
	 */
	HOZ_ON(1),
	;
	
	private final int value;
	
	private AirWindHoz(int value) {           
        this.value = value;
    }

	public static AirWindHoz getWindHoz(int state) {
		switch (state) {
		case 1:
			return HOZ_ON;
		default:
			return HOZ_OFF;
		}
	}
	
	public int value() {
        return value;
    }
}
