package com.ixtetro.remote.entity;

/**
 * Air conditioner set temperature, 16 to 30 degrees; the name without its "T" is the number shown.
 */
public enum AirTemp {
	T16(16),
	T17(17),
	T18(18),
	T19(19),
	T20(20),
	T21(21),
	T22(22),
	T23(23),
	T24(24),
	T25(25),
	T26(26),
	T27(27),
	T28(28),
	T29(29),
	T30(30),
	;

	private final int value;

	private AirTemp(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
