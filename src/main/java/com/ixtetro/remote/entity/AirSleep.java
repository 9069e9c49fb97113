/*
 * Maps the sleep flag to 1 for on and 0 for off, and getSleepState turns any input other than 1
 * into SLEEP_OFF.
 */
package com.ixtetro.remote.entity;

/**
 * 空调睡眠状态
 * 对应空调数值
 */
public enum AirSleep {
	/**
	 * 关闭睡眠
	 */
	SLEEP_OFF(0),
	/**
	 * 打开睡眠
	 */
	SLEEP_ON(1),
	;
	
	private final int value;
	
	private AirSleep(int value) {           
        this.value = value;
    }

	public static AirSleep getSleepState(int state) {
		switch (state) {
		case 1:
			return SLEEP_ON;
		default:
			return SLEEP_OFF;
		}
	}
	
	public int value() {
        return value;
    }
}
