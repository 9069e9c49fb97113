/*
 * Maps the quick cool or heat flag to 1 for on and 0 for off, and getFlashAirState treats any
 * input other than 1 as off.
 */
package com.ixtetro.remote.entity;

/**
 * 空调速冷热状态	
 * 对应空调里的数值
 */
public enum AirFlashAir {
	/**
	 * 关闭速冷热
	 */
	FLASH_OFF(0),
	/**
	 * 打开速冷热
	 */
	FLASH_ON(1),
	;
	
	private final int value;
	
	private AirFlashAir(int value) {           
        this.value = value;
    }

	public static AirFlashAir getFlashAirState(int state) {
		switch (state) {
		case 1:
			return FLASH_ON;
		default:
			return FLASH_OFF;
		}
	}
	
	public int value() {
        return value;
    }
}
