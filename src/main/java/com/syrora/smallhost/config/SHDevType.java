/*
 * Lists device types, each carrying an integer type code, and maps some of those codes to
 * localized display names through string resources. getTypeName compares the code against a chain
 * of constants and returns the matching resource string. Codes without a branch, such as the
 * camera, infrared remote and Midea types, return an empty string. getTypeValue exposes the raw
 * code.
 */
package com.syrora.smallhost.config;

import com.syrora.dorsavan.R;

/**
 * 定义设备的类型 .
 */
public enum SHDevType {

	/**
	 * Codes are neither ordered nor contiguous (Light3 is 0x08, Dimmer is 0x03), but no two
	 * constants share a code. That keeps getTypeName's comparisons unambiguous.
	 */
	Light1(0x01),  // 灯光1//
	Light2(0x02),// 灯光2//
	Light3(0x08),// 灯光3//
	Light4(0x0e),// 灯光4//
	Curtain(0x04), // 窗帘//
	Socket(0x05), // 插座//
	Thermostat(0x06), // 空调温控//
	CurtainDuya(0x24), // 都雅窗帘//
	FreshWind(0xd0), // 馨风 //
	FloorWarm(0xd1), // 地暖//
	Dimmer(0x03), // 调光//
	ScenePanel(0x0c), // 情景开关//
	Sensor(0xe0), // 传感器//
	IRCotrol(0x0d),

	/**
	 * The codes from here on are wider than one byte, for example 0xffe = 4094, and IirUpgrade's
	 * 0xffd8 is a 16-bit value.
	 */
	Camera(0xffe),
	IP_Camera(0xfde),
	IRTianJia(0xffd),

	DoorHaoLiShi(0xfff), //好利视门口机
	
	RemoteTV(0xff9), // 电视
	RemoteAIRC(0xffa), // 空调
	MusicBSP100(0xffb),
	MusicBSP(0xffc),// 音响
	MusicBS(0xff6),// 音响

	IirSocket(0xff0),// 插座
	IirSocketPower(0xff1),// 插座带电量统计
	IirAirTelecontroller(0xff2),// 红外遥控器（空调）
	IirTvTelecontroller(0xff3),// 红外遥控器（tv）
	IirDvdTelecontroller(0xFEE),// 红外遥控器（dvd）
	IirIptvTelecontroller(0xFEC),// 红外遥控器（IPTV）
	IirJidingheTelecontroller(0xFEB),// 红外遥控器（机顶盒）
	IirAudTelecontroller(0xFE9),// 红外遥控器（音响）
	IirDefindTelecontroller(0xfef),// 红外遥控器（自定义）
	IirUpgrade(0xffd8),//智能红外升级
	
	ZigbeeRouter(0x10),// Zigbee 路由器
	MideaAir(0xff4),// 美的空调
	MideaAir15(0xfe7),
	NewWind(0xff5),// 美的新风机

	Angelsheel(0xFEA),// 天使传感
	AirNutS1(0xff7),//AirNutS1主机
	AirNutS2(0xff8);//AirNutS2主机
	
	private final int values;

	private SHDevType(int values) {
		this.values = values;
	}
	
	public String getTypeName(){
		// Starting from an empty string means that, for example, Camera (0xffe) matches no branch
		// below and returns "".
		String name="";
		if (values==0x01) {
			name=XHCApplication.getStringResources(R.string.dev_light_one);
		} else if (values==0x02) {
			name=XHCApplication.getStringResources(R.string.dev_light_two);
		}else if (values==0x08) {
			name=XHCApplication.getStringResources(R.string.dev_light_three);
		}else if (values==0x0e) {
			name=XHCApplication.getStringResources(R.string.dev_light_four);
		} else if (values==0x03) {
			name=XHCApplication.getStringResources(R.string.dev_light_dim);
		}else if (values==0x04){
			name=XHCApplication.getStringResources(R.string.dev_curtian1);
		}else if (values==0x05) {
			name=XHCApplication.getStringResources(R.string.smart_socket);
		}else if (values==0x06) {
			name=XHCApplication.getStringResources(R.string.dev_temp_control);
		}else if (values == 0x24) {
			name = XHCApplication.getStringResources(R.string.duya_dev_curtian);
		} else if (values == 0xd0) {
			name = XHCApplication.getStringResources(R.string.fresh_wind1);
		} else if (values == 0xd1) {
			name = XHCApplication.getStringResources(R.string.dev1_floorwarm);
		}else if (values == 0x0c) {
			name = XHCApplication.getStringResources(R.string.dev1);
		}else if (values == 0xe0) {
			name = XHCApplication.getStringResources(R.string.dev_sensor);
		}else if (values==0x0d) {
			name=XHCApplication.getStringResources(R.string.dev_ir_controller);
		}
		return name;
	}

	/**
	 * Returns the raw code, for example CurtainDuya gives 0x24 = 36.
	 */
	public int getTypeValue() {
		return values;
	}
	
}
