// Stand-in for the jCoAP API (not served), handing on to Eclipse Californium.
// Receives the outcome of the requests sent on a CoapClientChannel.
package org.ws4d.coap.interfaces;

public interface CoapClient {
	void onResponse(CoapClientChannel channel, CoapResponse response);

	/** notReachable: no response came in time; tcp: always false (UDP only). */
	void onConnectionFailed(CoapClientChannel channel, boolean notReachable, boolean tcp);
}
