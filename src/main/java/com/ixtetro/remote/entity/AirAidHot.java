/*
 * Maps the air conditioner's auxiliary heat flag to 1 for on and 0 for off, and getAidHottate
 * turns any input other than 1 into off.
 */
package com.ixtetro.remote.entity;

/**
 * 空调辅热状态	
 * 对应空调里的数值
 */
public enum AirAidHot {
	/**
	 * 关闭辅热
	 */
	AIDHOT_OFF(0),
	/**
	 * 打开辅热
	 */
	AIDHOT_ON(1),
	;
	
	private final int value;
	
	private AirAidHot(int value) {           
        this.value = value;
    }

	public static AirAidHot getAidHottate(int state) {
		switch (state) {
		case 1:
			return AIDHOT_ON;
		default:
			return AIDHOT_OFF;
		}
	}
	
	public int value() {
        return value;
    }
}
