/*
 * Pairs each power state with the int that value() returns: POWER_OFF gives 0 and POWER_ON gives
 * 1.
 */
package com.ixtetro.remote.entity;

/**
 * Air conditioner power state.
 */
public enum AirPower {
	POWER_OFF(0),
	POWER_ON(1),
	;

	private final int value;

	private AirPower(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
