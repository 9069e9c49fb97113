package com.syrora.smallhost.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrora.dorsavan.R;

/**
 * Tells the user that a host's owner has removed them from that host. The host name is set after
 * show(), once the views exist.
 */
public class HostNameDialog extends Dialog {

	private TextView tvMessage;

	public HostNameDialog(Context context) {
		super(context, R.style.DialogAlert);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_notify);
		setCancelable(true);
		tvMessage = (TextView) findViewById(R.id.dialog_notify_wrod);
		findViewById(R.id.dialog_notify_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * friend_out_of_host_notify takes the host name as its %1$s argument.
	 */
	public void setHostName(String hostName) {
		tvMessage.setText(getContext().getString(R.string.friend_out_of_host_notify, hostName == null ? "" : hostName));
	}
}
