// Stand-in for the jCoAP API (not served), handing on to Eclipse Californium.
package org.ws4d.coap.interfaces;

import org.eclipse.californium.core.coap.Response;

public class CoapResponse {
	private final Response response;

	CoapResponse(Response response) {
		this.response = response;
	}

	public byte[] getPayload() {
		return response.getPayload();
	}

	public int getPayloadLength() {
		return response.getPayloadSize();
	}

	@Override
	public String toString() {
		return response.toString();
	}
}
