package com.ixtetro.remote.entity;

/**
 * What an air conditioner is set to, as followed from the keys sent to it. A new state is off,
 * automatic mode and fan, 26 degrees.
 */
public class AirRemoteState {
	private AirPower power = AirPower.POWER_OFF;
	private AirMode mode = AirMode.AUTO;
	private AirTemp temp = AirTemp.T26;
	private AirWindAmount wind_amount = AirWindAmount.AUTO;

	public AirPower getPower() {
		return power;
	}

	public void setPower(AirPower power) {
		this.power = power;
	}

	public AirMode getMode() {
		return mode;
	}

	public void setMode(AirMode mode) {
		this.mode = mode;
	}

	public AirTemp getTemp() {
		return temp;
	}

	public void setTemp(AirTemp temp) {
		this.temp = temp;
	}

	public AirWindAmount getWind_amount() {
		return wind_amount;
	}

	public void setWind_amount(AirWindAmount wind_amount) {
		this.wind_amount = wind_amount;
	}
}
