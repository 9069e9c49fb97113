package com.syrora.smallhost.config;

/**
 * 定义设备操作命令的具体名字.
 */
public enum SHDevOptEnum {

	on("on"), // 开
	off("off"), // 关
	stop("stop"), // 停止
	reverse("reverse"), // 颠倒
	reset("reset"), // 重置 （编程）
	electrical_query("electrical_query"), // 电器查询
	mode_cool("mode_cool"), // 模式制冷
	mode_hot("mode_hot"), // 模式制热
	mode_wind("mode_wind"), // 模式送风
	mode_coolsleep("mode_coolsleep"), // 模式制冷助眠
	mode_hotsleep("mode_hotsleep"), // 模式制热助眠
	wind_height("wind_height"), // 风速高
	wind_middle("wind_middle"), // 风速中
	wind_low("wind_low"), // 风速低
	wind_auto("wind_auto"),// 风速自动
	timer_on("timer_on"), // 定时开
	timer_off("timer_off"), // 定时关
	temperature("temperature"), // 温度
	/**
	 * The string differs from the constant name here (temp+, temp-, volume+, volume-), so
	 * Enum.valueOf cannot parse a received value back.
	 */
	temp1("temp+"), // 温度加
	temp0("temp-"), // 温度减
	manual("manual"), // 手动
	auto("auto"), // 自动
	time_set("time_set"), // 时间设置
	volume("volume"), // 音量
	volume1("volume+"), // 音量+
	volume0("volume-"), // 音量-
	play_previous("play_previous"), // 播放上一曲
	play_next("play_next"), // 播放下一曲
	play("play"), // 播放
	pause("pause"), // 播放暂停
	audio_source_select("audio_source_select"), // 音源选择
	play_mode("play_mode");// 播放模式

	private final String value;

	private SHDevOptEnum(String value) {
		this.value = value;
	}

	/**
	 * Match incoming strings against this, not name().
	 */
	public String getValue() {
		return value;
	}
}
