/*
 * Maps the dehumidify flag to 1 for on and 0 for off, and getWetState reads any input other than 1
 * as off.
 */
package com.ixtetro.remote.entity;

/**
 * 空调除湿状态
 * 对应空调数值
 */
public enum AirWet {
	/**
	 * 关闭除湿
	 */
	WET_OFF(0),
	/**
	 * 打开除湿
	 */
	WET_ON(1),
	;
	
	private final int value;
	
	private AirWet(int value) {           
        this.value = value;
    }

	public static AirWet getWetState(int state) {
		switch (state) {
		case 1:
			return WET_ON;
		default:
			return WET_OFF;
		}
	}
	
	public int value() {
        return value;
    }
}
