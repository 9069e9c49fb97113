package com.ixtetro.remote.entity;

/**
 * Air conditioner fan speed, in the order the wind key steps through them.
 */
public enum AirWindAmount {
	AUTO(0),
	LEVEL_1(1),
	LEVEL_2(2),
	LEVEL_3(3),
	LEVEL_4(4),
	;

	private final int value;

	private AirWindAmount(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
