/*
 * Manages Wi-Fi through the system WifiManager: finding a saved network by SSID, building or
 * rewriting its configuration, connecting and waiting for the link, scanning for visible networks,
 * and checking that a location provider is on. connect drives the main path. It drops the current
 * network and obtains a configuration from createConfiguration, which either updates a saved entry
 * in place or returns a new one with networkId -1. connect then adds or enables that configuration
 * and polls the connection info until the SSID and an IP match.
 */
package com.syrora.smallhost.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiHelper {

    private WifiManager wifiManager;
    private Context context;

    public WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private WifiConfiguration findConfiguration(String ssid) {
        // Saved SSIDs are stored wrapped in double quotes, so the plain ssid is quoted before
        // comparing; entries with an empty or "null" SSID are skipped.
        List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
        if (wifiConfigs == null) {
            return null;
        }

        for (WifiConfiguration configuration : wifiConfigs) {
            if (StringValidator.isEmptyOrNull(configuration.SSID)) {
                continue;
            } else if (configuration.SSID.equals("\"" + ssid + "\"")) {
                return configuration;
            }
        }
        return null;
    }

    public WifiConfiguration createConfiguration(String ssid, String password, int securityType) {
        WifiConfiguration config = new WifiConfiguration();

        // The new configuration starts with every allowed-bit set cleared and keeps networkId -1,
        // which connect reads as not yet added.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        config.SSID = "\"" + ssid + "\"";

        WifiConfiguration temp = findConfiguration(ssid);

        if (temp != null && temp.networkId != -1) {
            // the network already exists: update it as WPA, or remove it
            if (temp.status == WifiConfiguration.Status.ENABLED || StringValidator.isEmptyOrNull(temp.preSharedKey)) {
                // Enabled entries, or entries with no stored key, are rewritten as WPA-PSK with
                // the new password and returned with their networkId, regardless of securityType.
                // Other saved entries are removed, so a fresh one is built below.
                temp.preSharedKey = "\"" + password + "\"";

                temp.allowedAuthAlgorithms.clear();
                temp.allowedGroupCiphers.clear();
                temp.allowedKeyManagement.clear();
                temp.allowedPairwiseCiphers.clear();
                temp.allowedProtocols.clear();
                temp.hiddenSSID = true;

                temp.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                temp.allowedGroupCiphers.set(GroupCipher.TKIP);
                temp.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                temp.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
                temp.allowedGroupCiphers.set(GroupCipher.CCMP);
                temp.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
                temp.status = WifiConfiguration.Status.ENABLED;

                wifiManager.updateNetwork(temp);
                return temp;

            }
            else {
                wifiManager.saveConfiguration();
                wifiManager.removeNetwork(temp.networkId);
                wifiManager.saveConfiguration();
            }
        }

        // securityType selects the scheme: 1 is open with no key management; 2 is WEP with the
        // password as key 0 and shared auth; 3 is WPA-PSK with TKIP and CCMP. Any other value
        // leaves only the SSID set.
        if (securityType == 1) {
            config.wepKeys[0] = "";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }

        if (securityType == 2) {

            config.hiddenSSID = true;

            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }

        if (securityType == 3) {

            config.preSharedKey = "\"" + password + "\"";

            config.hiddenSSID = true;

            config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(GroupCipher.TKIP);
            config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
            config.allowedGroupCiphers.set(GroupCipher.CCMP);
            config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public boolean connect(String ssid, String password) {

        WifiInfo wifiInfo = getConnectionInfo();
        int networkId = wifiInfo.getNetworkId();
        // The current network is disabled and dropped first; a failed disconnect returns false
        // before anything is added.
        wifiManager.disableNetwork(networkId);
        boolean b = wifiManager.disconnect();
        if (!b) {
            return false;
        }

        // update the saved network with the given password if it exists, else add a new WPA one
        WifiConfiguration configuration = createConfiguration(ssid, password, 3);
        // networkId -1 marks a freshly built configuration, which must be added to get an id.
        // Passing true to enableNetwork also disables the other networks.
        if (configuration.networkId == -1) {
            int netId = wifiManager.addNetwork(configuration);
            b = wifiManager.enableNetwork(netId, true);
        }
        else {
            b = wifiManager.enableNetwork(configuration.networkId, true);
        }

        // waiting for connected

        if (b) {
            boolean connected = false;
            int count = 0;
            boolean shutdown = false;
            while (!shutdown) {

                if (connected) {
                    break;
                }

                try {
                    // Each pass waits 2 s before checking. After six failed checks, count exceeds
                    // 5 and the loop ends, so the calling thread blocks for about 12 s at most.
                    Thread.sleep(2000);

                }
                catch (InterruptedException e) {
                    // An interrupt restores the interrupt flag and reports failure.
                    Thread.currentThread().interrupt();
                    return false;
                }

                WifiInfo info = getConnectionInfo();

                String ssidTemp = info.getSSID();

                if (!StringValidator.isEmptyOrNull(ssidTemp)) {

                    // getSSID may wrap the name in quotes, so they are stripped before comparing
                    // with the plain ssid.
                    ssidTemp = ssidTemp.replace("\"", "");
                }

                int ip = getConnectionInfo().getIpAddress();

                // connected successfully
                if (!StringValidator.isEmptyOrNull(ssidTemp) && (ssidTemp.equals(ssid) && ip != 0)) {
                    connected = true;
                }
                else {
                    count++;
                    if (count > 5) {
                        shutdown = true;
                    }
                }

            }
            return connected;
        }


        return false;

    }

    public List<String> scanNetworks() {
        // startScan only requests a scan; getScanResults returns the latest completed results,
        // which may come from an earlier scan.
        wifiManager.startScan();

        List<ScanResult> wifiScanResults = wifiManager.getScanResults();
        List<String> result = new ArrayList<String>();

        if (wifiScanResults != null) {
            String ssid;
            for (ScanResult scanResult : wifiScanResults) {
                ssid = scanResult.SSID;
                // Entries with an empty SSID are skipped; the same name seen from several access
                // points appears once per result.
                if (ssid.equals("")) {
                    continue;
                }
                result.add(ssid);
            }
        }
        else {
            return result;
        }
        return result;

    }

    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

}
