package com.syrora.smallhost.config;

import java.util.HashMap;

/**
 * Names of the IR cloud remote key types the screens send, keyed by the type code as a string
 * (e.g. "800" is Power). 0 to 9 are the number keys.
 */
public class Keytype {

	public static HashMap<String, String> getRemoteKeyInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i <= 9; i++) {
			map.put("" + i, "" + i);
		}
		map.put("800", "Power");
		map.put("801", "Input");
		map.put("804", "Mute");
		map.put("805", "-/--");
		map.put("806", "Back");
		map.put("807", "Channel +");
		map.put("808", "Channel -");
		map.put("809", "Volume +");
		map.put("810", "Volume -");
		map.put("811", "Temperature +");
		map.put("812", "Temperature -");
		map.put("817", "OK");
		map.put("818", "Up");
		map.put("819", "Down");
		map.put("820", "Left");
		map.put("821", "Right");
		map.put("822", "Menu");
		map.put("832", "Mode");
		map.put("833", "Fan speed");
		return map;
	}
}
