// Stand-in for the jCoAP API (not served), handing on to Eclipse Californium.
package org.ws4d.coap.interfaces;

import java.net.InetAddress;

public interface CoapChannelManager {
	/** A channel to the server at address:port whose results go to client. */
	CoapClientChannel connect(CoapClient client, InetAddress address, int port);
}
