/*
 * Maps the strong mode flag to 1 for on and 0 for off, and getSuperState turns any input other
 * than 1 into SUPER_OFF.
 */
package com.ixtetro.remote.entity;

/**
 * 空调强力状态	
 * 对应空调里的数值
 */
public enum AirSuper {
	/**
	 * 关闭强力
	 */
	SUPER_OFF(0),
	/**
	 * 打开强力
	 */
	SUPER_ON(1),
	;
	
	private final int value;
	
	private AirSuper(int value) {           
        this.value = value;
    }

	public static AirSuper getSuperState(int state) {
		switch (state) {
		case 1:
			return SUPER_ON;
		default:
			return SUPER_OFF;
		}
	}
	
	public int value() {
        return value;
    }
}
