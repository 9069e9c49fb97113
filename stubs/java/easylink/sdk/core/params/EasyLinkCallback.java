// Stand-in for the EasyLink Wi-Fi provisioning SDK's result callback.
package easylink.sdk.core.params;

public interface EasyLinkCallback {
	void onSuccess(int code, String message);

	void onFailure(int code, String message);
}
