package com.ixtetro.remote.entity;

/**
 * Air conditioner working mode, in the order the mode key steps through them.
 */
public enum AirMode {
	AUTO(0),
	COOL(1),
	HOT(2),
	DRY(3),
	WIND(4),
	;

	private final int value;

	private AirMode(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
