// Stand-in for the jCoAP API (not served), handing on to Eclipse Californium.
package org.ws4d.coap.messages;

import org.eclipse.californium.core.coap.MediaTypeRegistry;

public enum CoapMediaType {
	json(MediaTypeRegistry.APPLICATION_JSON);

	/** The CoAP content-format number. */
	public final int format;

	CoapMediaType(int format) {
		this.format = format;
	}
}
