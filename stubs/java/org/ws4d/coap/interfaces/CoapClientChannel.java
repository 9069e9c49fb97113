// Stand-in for the jCoAP API (not served), handing on to Eclipse Californium.
// Sends requests to one server; each request's response, or its failure (no response within
// AbstractCoapMessage's timeout, rejected, or not sent), goes to the channel's CoapClient until
// the channel is closed.
package org.ws4d.coap.interfaces;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.californium.core.coap.MessageObserverAdapter;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.Endpoint;
import org.eclipse.californium.elements.AddressEndpointContext;
import org.ws4d.coap.messages.AbstractCoapMessage;
import org.ws4d.coap.messages.CoapRequestCode;

public class CoapClientChannel {
	private static final Timer TIMER = new Timer("coap-timeout", true);

	private final CoapClient client;
	private final InetSocketAddress server;
	private final Endpoint endpoint;
	private final Set<Request> pending = ConcurrentHashMap.newKeySet();
	private volatile boolean closed;

	public CoapClientChannel(CoapClient client, InetSocketAddress server, Endpoint endpoint) {
		this.client = client;
		this.server = server;
		this.endpoint = endpoint;
	}

	/** reliable: confirmable (acknowledged and retransmitted). */
	public CoapRequest createRequest(boolean reliable, CoapRequestCode code) {
		Request request = new Request(code.code);
		request.setConfirmable(reliable);
		request.setDestinationContext(new AddressEndpointContext(server));
		return new CoapRequest(request);
	}

	/** Cancels the requests still waiting; nothing more reaches the client. */
	public void close() {
		closed = true;
		for (Request request : pending) {
			request.cancel();
		}
		pending.clear();
	}

	private boolean finish(AtomicBoolean done, Request request) {
		pending.remove(request);
		return done.compareAndSet(false, true) && !closed;
	}

	public void sendMessage(CoapRequest message) {
		final Request request = message.request;
		final AtomicBoolean done = new AtomicBoolean();
		final TimerTask timeout = new TimerTask() {
			@Override
			public void run() {
				if (finish(done, request)) {
					request.cancel();
					client.onConnectionFailed(CoapClientChannel.this, true, false);
				}
			}
		};
		request.addMessageObserver(new MessageObserverAdapter() {
			@Override
			public void onResponse(Response response) {
				if (finish(done, request)) {
					timeout.cancel();
					client.onResponse(CoapClientChannel.this, new CoapResponse(response));
				}
			}

			@Override
			protected void failed() {
				if (finish(done, request)) {
					timeout.cancel();
					client.onConnectionFailed(CoapClientChannel.this, true, false);
				}
			}
		});
		pending.add(request);
		TIMER.schedule(timeout, AbstractCoapMessage.getTimeout());
		endpoint.sendRequest(request);
	}
}
