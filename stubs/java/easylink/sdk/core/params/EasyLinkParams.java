// Stand-in for the EasyLink Wi-Fi provisioning SDK's parameters.
package easylink.sdk.core.params;

public class EasyLinkParams {
	public String ssid;
	public String password;
	/** How long a session runs, in milliseconds. */
	public int timeout;
	/** Pause between sends, in milliseconds. */
	public int interval;
}
