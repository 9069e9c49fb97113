/*
 * Builds a one-list screen from the phone's current Wi-Fi scan results and hands the tapped name
 * back to the calling activity before closing.
 */
package com.syrora.smallhost.fragment.IR;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syrora.smallhost.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks the phone sees; a tap returns the network's name as "wifissid".
 */
public class WifiListActivity extends BaseActivity {

	/**
	 * Backs both the adapter and the click handler, so a tapped position indexes the same name
	 * that was shown.
	 */
	private final List<String> ssids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// No scan is started here, so the list shows only what the system last kept, and it is not
		// refreshed while the screen is open.
		for (ScanResult result : wifiManager.getScanResults()) {
			// Skips empty names and repeats, so several access points sharing one name show once.
			if (result.SSID != null && result.SSID.length() > 0 && !ssids.contains(result.SSID)) {
				ssids.add(result.SSID);
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ssids));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("wifissid", ssids.get(position)));
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void registerListeners() {
	}
}
