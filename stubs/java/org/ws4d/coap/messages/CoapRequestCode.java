// Stand-in for the jCoAP API (not served), handing on to Eclipse Californium.
package org.ws4d.coap.messages;

import org.eclipse.californium.core.coap.CoAP;

public enum CoapRequestCode {
	POST(CoAP.Code.POST);

	public final CoAP.Code code;

	CoapRequestCode(CoAP.Code code) {
		this.code = code;
	}
}
