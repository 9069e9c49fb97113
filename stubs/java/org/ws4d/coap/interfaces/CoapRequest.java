// Stand-in for the jCoAP API (not served), handing on to Eclipse Californium.
package org.ws4d.coap.interfaces;

import org.eclipse.californium.core.coap.Request;
import org.ws4d.coap.messages.CoapMediaType;

public class CoapRequest {
	final Request request;

	CoapRequest(Request request) {
		this.request = request;
	}

	/** null lets the stack pick the token. */
	public void setToken(byte[] token) {
		if (token != null) {
			request.setToken(token);
		}
	}

	public void setUriPath(String path) {
		request.getOptions().setUriPath(path.startsWith("/") ? path.substring(1) : path);
	}

	public void setContentType(CoapMediaType type) {
		request.getOptions().setContentFormat(type.format);
	}

	public void setPayload(byte[] payload) {
		request.setPayload(payload);
	}

	@Override
	public String toString() {
		return request.toString();
	}
}
