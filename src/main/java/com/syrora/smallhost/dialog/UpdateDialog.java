package com.syrora.smallhost.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.xiaomi.market.sdk.b;
import com.xiaomi.market.sdk.c;

import java.util.Locale;

/**
 * Offers a found app update: version, size and what is new. Download hands the update to the update SDK, which downloads it
 * and opens it to install, then to the listener, and closes the popup; cancel only closes it.
 */
public class UpdateDialog {

	private PopupWindow popup;

	public void show(final b updateInfo, final Activity activity, View anchor, final PopupClickListener listener) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_check_updata, (ViewGroup) null);
		TextView tvInfo = (TextView) view.findViewById(R.id.tv_updata_info);
		StringBuilder info = new StringBuilder();
		if (updateInfo.versionName != null) {
			info.append(activity.getString(R.string.version_colon)).append(updateInfo.versionName).append('\n');
		}
		// c is the package size in bytes, shown in MB.
		info.append(activity.getString(R.string.updata_length))
				.append(String.format(Locale.US, "%.1f MB", updateInfo.c / (1024f * 1024f)));
		if (updateInfo.updateLog != null) {
			info.append('\n').append(updateInfo.updateLog);
		}
		tvInfo.setText(info);
		view.findViewById(R.id.btn_updata_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.download(activity, updateInfo);
				if (listener != null) {
					listener.onClick(popup, updateInfo);
				}
				dismiss();
			}
		});
		view.findViewById(R.id.btn_updata_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	private void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
