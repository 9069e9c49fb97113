package com.syrora.smallhost.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ixtetro.plug.bean.Plug;

public class PlugManager {

	private static final String PLUGPREFERENCE = "plug";

	private static Plug current;

	public static Plug getCurrentPlug(Context context, String name) {

		// Once any plug is cached it is returned for every name, without reading preferences.
		if (current != null) { // 当前已经缓存有了
			return current;
		}

		SharedPreferences pref = context.getSharedPreferences(PLUGPREFERENCE, Context.MODE_PRIVATE);

		String value = pref.getString(name, null);
		if (value == null) { // 读取出错或者是没有保存过
			return null;
		}
		try {
			// Unparsable JSON returns null and leaves the cache empty.
			current = JSON.parseObject(value, Plug.class);
			return current;
		} catch (Exception e) { // json转换异常
		}
		return null;
	}

	public static void saveCurrentPlug(Context context, Plug plug, String name) {

		// The cache is updated even if the commit fails.
		current = plug;

		SharedPreferences pref = context.getSharedPreferences(PLUGPREFERENCE, Context.MODE_PRIVATE);
		String value = JSON.toJSONString(plug);
		pref.edit().putString(name, value).commit();
	}
}
