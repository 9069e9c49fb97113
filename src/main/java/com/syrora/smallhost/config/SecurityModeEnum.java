/*
 * Names four security modes, each mapped to a lowercase string, for example rmSecurity gives
 * "disarm".
 */
package com.syrora.smallhost.config;

/**
 * 定义安防模式.
 */
public enum SecurityModeEnum {

	atHome("home"), // 在家
	outHome("out"), // 外出
	sleep("sleep"), // 睡眠
	rmSecurity("disarm");// 解除

	private final String value;

	private SecurityModeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
