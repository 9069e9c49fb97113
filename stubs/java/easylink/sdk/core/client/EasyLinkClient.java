// Stand-in for the EasyLink Wi-Fi provisioning SDK. The real SDK sends the Wi-Fi name and password
// over the air to a device waiting to be set up; here a session sends them, every interval until
// stopped or until its timeout, as UDP datagrams to the Wi-Fi air sensor waiting to be set up: its
// loopback address from the system property smallhost.airsensor.ip, port 6601; the name, a zero
// byte, the password (UTF-8). It reports through the callback on the main thread.
package easylink.sdk.core.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import easylink.sdk.core.params.EasyLinkCallback;
import easylink.sdk.core.params.EasyLinkParams;

public class EasyLinkClient {
	private static final int CODE_OK = 0;
	private static final int CODE_FAILED = -1;
	private static final int SETUP_PORT = 6601;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable timeoutTask;
	private volatile Thread sender;

	public EasyLinkClient(Context context) {
	}

	public void startEasyLink(EasyLinkParams params, final EasyLinkCallback callback) {
		if (params == null || params.ssid == null || params.ssid.isEmpty()) {
			report(callback, false, "no SSID to send");
			return;
		}
		cancelTimeout();
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				timeoutTask = null;
				sender = null;
				callback.onFailure(CODE_FAILED, "timed out");
			}
		};
		handler.postDelayed(timeoutTask, params.timeout);
		send(params);
		report(callback, true, "sending " + params.ssid);
	}

	public void stopEasyLink(EasyLinkCallback callback) {
		cancelTimeout();
		sender = null;
		report(callback, true, "stopped");
	}

	/** Sends the name and password every interval while this session's thread is the sender. */
	private void send(EasyLinkParams params) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.writeBytes(params.ssid.getBytes(StandardCharsets.UTF_8));
		frame.write(0);
		frame.writeBytes((params.password == null ? "" : params.password).getBytes(StandardCharsets.UTF_8));
		final byte[] bytes = frame.toByteArray();
		final long interval = Math.max(params.interval, 1);
		sender = new Thread(new Runnable() {
			@Override
			public void run() {
				try (DatagramSocket udp = new DatagramSocket()) {
					DatagramPacket packet = new DatagramPacket(bytes, bytes.length,
							InetAddress.getByName(System.getProperty("smallhost.airsensor.ip", "127.0.0.19")), SETUP_PORT);
					while (sender == Thread.currentThread()) {
						udp.send(packet);
						Thread.sleep(interval);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "easylink");
		sender.setDaemon(true);
		sender.start();
	}

	private void cancelTimeout() {
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
	}

	private void report(final EasyLinkCallback callback, final boolean ok, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callback.onSuccess(CODE_OK, message);
				} else {
					callback.onFailure(CODE_FAILED, message);
				}
			}
		});
	}
}
