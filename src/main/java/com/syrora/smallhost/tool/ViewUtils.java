/*
 * View helpers that look up and tag views, then set each tagged view's background from a drawable
 * named by a prefix plus a number.
 */
package com.syrora.smallhost.tool;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.syrora.smallhost.activity.dev.control.DevIirToDoActivity;

import java.util.ArrayList;

public class ViewUtils {
	public static <T extends View> T findAndTagView(Activity activity, T view, int id, int tag, ArrayList<View> list) {
		view = (T) activity.findViewById(id);
		view.setTag(tag);
		list.add(view);
		return view;
	}

	public static void applyHeadDrawables(Context context, ArrayList<View> list) {
		int order;
		int state;

		for (View view : list) {
			state = (Integer) view.getTag();
			// Tags 1 and 2 map to drawables 3 and 4, and any other tag, e.g. 0, is used as it is.
			order = (state == 1 || state == 2) ? state + 2 : state;
			view.setBackgroundResource(context.getResources().getIdentifier(DevIirToDoActivity.headDrawTag + order,
					"drawable", context.getApplicationInfo().packageName));
		}
	}
}
