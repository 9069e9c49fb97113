/*
 * Overrides initData to read cmode, conoff, ctemp and cwind from dev's states JSON into inherited
 * fields, adding 16 to ctemp and passing cmode through modeTurnThird.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import org.json.JSONException;
import org.json.JSONObject;

public class IirDevLinkageOptActivity1 extends IirDevLinkOptActivity{
	@Override
	protected void initData() {
		try {
			JSONObject jsonObject = new JSONObject(dev.getStates());
			int cmode = jsonObject.getInt("cmode");
			int conoff = jsonObject.getInt("conoff");
			int ctemp = jsonObject.getInt("ctemp");
			int cwind = jsonObject.getInt("cwind");

			currentTemp = ctemp + 16;
			powerValue = conoff;
			modeValue = modeTurnThird.get(cmode);
			windValue = cwind;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
