/*
 * Keeps one Plug in a static memory cache and stores plugs as JSON strings in the private "plug"
 * SharedPreferences file, keyed by name. getCurrentPlug serves the cached plug for a matching name
 * and otherwise parses the stored JSON, which then becomes the cache. saveCurrentPlug replaces the
 * cache and writes the JSON.
 */
package com.syrora.smallhost.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixtetro.plug.bean.Plug;

public class PlugManager {

	private static final String PLUGPREFERENCE = "plug";

	/**
	 * The cached plug, always read together with currentName; both methods overwrite the pair.
	 */
	private static Plug current;

	private static String currentName;

	public static Plug getCurrentPlug(Context context, String name) {

		// A cached plug is returned only for the name it was cached under, without reading preferences.
		if (current != null && TextUtils.equals(name, currentName)) { // 当前已经缓存有了
			return current;
		}

		SharedPreferences pref = context.getSharedPreferences(PLUGPREFERENCE, Context.MODE_PRIVATE);

		String value = pref.getString(name, null);
		if (value == null) { // 读取出错或者是没有保存过
			// Returns null without touching the cache, so a previously cached plug for another
			// name stays cached.
			return null;
		}
		try {
			current = JSON.parseObject(value, Plug.class);
			currentName = name;
			return current;
		} catch (Exception e) { // json转换异常
		}
		// A parse failure also returns null and leaves the earlier cache as it was.
		return null;
	}

	public static void saveCurrentPlug(Context context, Plug plug, String name) {

		current = plug;
		currentName = name;

		SharedPreferences pref = context.getSharedPreferences(PLUGPREFERENCE, Context.MODE_PRIVATE);
		String value = JSON.toJSONString(plug);
		// commit() writes synchronously, so the value is stored before this method returns.
		pref.edit().putString(name, value).commit();
	}
}
