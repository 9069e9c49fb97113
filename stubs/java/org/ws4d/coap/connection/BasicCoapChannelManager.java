// Stand-in for the jCoAP API (not served), handing on to Eclipse Californium.
// One UDP endpoint on an ephemeral port serves every channel.
package org.ws4d.coap.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.eclipse.californium.core.config.CoapConfig;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.elements.config.Configuration;
import org.eclipse.californium.elements.config.UdpConfig;
import org.ws4d.coap.interfaces.CoapChannelManager;
import org.ws4d.coap.interfaces.CoapClient;
import org.ws4d.coap.interfaces.CoapClientChannel;

public class BasicCoapChannelManager implements CoapChannelManager {
	private static BasicCoapChannelManager instance;

	private CoapEndpoint endpoint;

	public static synchronized CoapChannelManager getInstance() {
		if (instance == null) {
			instance = new BasicCoapChannelManager();
		}
		return instance;
	}

	@Override
	public synchronized CoapClientChannel connect(CoapClient client, InetAddress address, int port) {
		if (endpoint == null) {
			CoapConfig.register();
			UdpConfig.register();
			CoapEndpoint created = new CoapEndpoint.Builder()
					.setConfiguration(Configuration.createStandardWithoutFile())
					.setInetSocketAddress(new InetSocketAddress(0))
					.build();
			try {
				created.start();
			} catch (IOException e) {
				throw new IllegalStateException("CoAP endpoint did not start", e);
			}
			endpoint = created;
		}
		return new CoapClientChannel(client, new InetSocketAddress(address, port), endpoint);
	}
}
