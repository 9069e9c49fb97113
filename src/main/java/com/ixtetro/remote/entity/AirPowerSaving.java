/*
 * Maps the energy saving flag to the air conditioner's values, 1 for on and 0 for off, and
 * getPowerSavingState reads any input other than 1 as off.
 */
package com.ixtetro.remote.entity;

/**
 * 空调节能状态
 * 对应空调数值
 */
public enum AirPowerSaving {
	/**
	 * 关闭节能
	 */
	POWER_SAVING_OFF(0),
	/**
	 * 打开节能
	 */
	POWER_SAVING_ON(1),
	;
	
	private final int value;
	
	private AirPowerSaving(int value) {           
        this.value = value;
    }

	public static AirPowerSaving getPowerSavingState(int state) {
		switch (state) {
		case 1:
			return POWER_SAVING_ON;
		default:
			return POWER_SAVING_OFF;
		}
	}
	
	public int value() {
        return value;
    }
}
