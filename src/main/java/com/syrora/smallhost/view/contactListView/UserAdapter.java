/*
 * List adapter that shows a copied list of User rows, one row per contact. A row shows a section
 * title only when it is the first row whose sort key starts with that row's uppercased first
 * character, and never for the "@" key. getPositionForSection gives an index list the row to
 * scroll to for a section letter.
 */
package com.syrora.smallhost.view.contactListView;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<User> users;

	public UserAdapter(Context context) {
		this.context = context;
		// The adapter owns this list; setUsers replaces its contents rather than keeping the
		// caller's list.
		users = new ArrayList<User>();
	}

	// 根据当前位置的分类首字母，获取该首字母第一次出现的位置
	private int getFirstPositionOfSection(int position) {
		// For an ASCII character, getGb2312Code returns the char value itself, so this compares an
		// uppercase character against raw key characters. For example, key "b" gives 'B' (66),
		// which matches only keys that start with 'B'. If no key matches, the result is -1 and
		// getView hides the title.
		int firstChar = ChineseToEnglish
				.getGb2312Code(users.get(position).getSortKey().toUpperCase()
						.charAt(0));
		int size = users.size();
		for (int i = 0; i < size; i++) {
			if (firstChar == users.get(i).getSortKey().charAt(0)) {
				return i;
			}
		}
		return -1;
	}

	// 根据分类的首字母获取其第一次出现的位置
	public int getPositionForSection(String section) {
		int size = users.size();
		for (int i = 0; i < size; i++) {
			// Case-sensitive match on the first char only. The result is -1 when no key starts
			// with it, and an empty section string throws.
			if (section.charAt(0) == users.get(i).getSortKey().charAt(0)) {
				return i;
			}
		}
		return -1;
	}

	public void setUsers(List<User> newUsers) {
		users.clear();
		users.addAll(newUsers);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_contactlistview, null);
			holder.titleView = (TextView) convertView
					.findViewById(android.support.v4.R.id.title);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.name);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
			// Each row is 8% of the screen height. The context passed to the constructor must be
			// an Activity, or this cast fails.
			layoutParams.height = (int)(ScreenUtil.getScreenHeight((Activity)context) * 0.08);
			holder.itemLayout.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(users.get(position).getName());
		// The title shows the whole sort key in uppercase, not only its first letter.
		if (position == getFirstPositionOfSection(position)
				&& !users.get(position).getSortKey().equals("@")) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(users.get(position).getSortKey().toUpperCase());
		} else {
			holder.titleView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView titleView; // 分类标题，只在该分类的第一项显示
		TextView nameView; // 姓名
		LinearLayout itemLayout;
	}
}
