// Stand-in for the jCoAP API (not served), handing on to Eclipse Californium.
// Holds how long a request waits for its response; a request takes the value current when it is
// sent.
package org.ws4d.coap.messages;

public abstract class AbstractCoapMessage {
	private static final int NORMAL_TIMEOUT = 10000;
	private static final int LONG_TIMEOUT = 60000;

	private static volatile int timeout = NORMAL_TIMEOUT;

	public static void setNormalTimeout() {
		timeout = NORMAL_TIMEOUT;
	}

	public static void setLongTimeout() {
		timeout = LONG_TIMEOUT;
	}

	/** In milliseconds. */
	public static void setTimeout(int millis) {
		timeout = millis;
	}

	/** In milliseconds. */
	public static int getTimeout() {
		return timeout;
	}
}
