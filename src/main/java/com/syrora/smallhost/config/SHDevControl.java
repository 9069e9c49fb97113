package com.syrora.smallhost.config;

public enum SHDevControl {

	/**
	 * Codes are not one byte: (byte)0xf0 is -16 in Java, and the Iir commands (0xffd6 to 0xffe1)
	 * need two bytes.
	 */
	On(0xf0), Off(0xf1), // 开关，插座，控制//
	Curtain_on(0xC0), Curtain_stop(0xC1), Curtain_off(0xC2), // 窗帘控制//
	Scene_on(0xE8), Scene_off(0xE9), // 定义情景控制命令//
	Scene_control(0xE1), // 情景控制//
	Dimmer_light(0xF7), // 灯光调光//
	Mode_Control(0xC5), // 待机模式设置 //
	IirPowerOn(0xffda), // 电源开
	IirPowerOff(0xffd9), // 电源关
	IirControl(0xffe1), // 控制命令
	IirEnvirValue(0xffdb), // 设置环境值
	IirTest(0xffdc), // 模式测试
	IirAutoLink(0xffde), // 自动对码
	IirLearnResult(0xffdd), // 红外学习结果上报
	Iirdownload(0xffdf), // 红外遥控器数据下载
	IirLearn(0xffe0), // 红外遥控器学习
	MideaTpye(0xffd6), // 匹配美的型号命令.
	
	Temp_Add(0xC6), // 温度增加
	Temp_Sub(0xC7), // 温度减少
	Wind_Speed(0xC8), // 风速
	Temp_Set(0xC9), // 温度设置
	Timer_Set(0xCA),// 定时设置
	FloorWarm_Save(0xCC), // 保存地暖模式
	Dev_Test(0xF4);// 设备测试//
	private final int values;

	private SHDevControl(int values) {
		this.values = values;
	}

	public int getTypeValue() {
		return values;
	}
}
