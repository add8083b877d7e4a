// Stand-in for the AMX discovery beacon a Global Cache unit (or another device) sends on the LAN:
// "AMXB<-Key=Value>...\r" sent again and again, here only to 127.0.0.1:<port> (9131 is where the
// app's AMXBDiscovery listens), from the device's own loopback address, until stop().
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AmxBeacon {
	private final DatagramSocket socket;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "standin amx beacon");
		t.setDaemon(true);
		return t;
	});

	/** fields are "Key=Value", e.g. from globalCache(..); host is the address it sends from. */
	public static AmxBeacon start(String host, int port, long periodMs, String... fields) throws IOException {
		StringBuilder text = new StringBuilder("AMXB");
		for (String field : fields) {
			text.append("<-").append(field).append('>');
		}
		byte[] beacon = text.append('\r').toString().getBytes(StandardCharsets.UTF_8);
		AmxBeacon b = new AmxBeacon(new DatagramSocket(new InetSocketAddress(host, 0)));
		DatagramPacket packet = new DatagramPacket(beacon, beacon.length, InetAddress.getLoopbackAddress(), port);
		b.timer.scheduleAtFixedRate(() -> {
			try {
				b.socket.send(packet);
			} catch (IOException e) {
				System.err.println("AmxBeacon: " + e);
			}
		}, 0, periodMs, TimeUnit.MILLISECONDS);
		return b;
	}

	/**
	 * The fields AMXBDiscovery reads for a Global Cache unit at host: model is one the app knows
	 * (iTachIP2IR, iTachWF2IR, iTachIP2SL, iTachIP2CC, GC-100-06, GC-100-12, ...).
	 */
	public static String[] globalCache(String model, String host) {
		return new String[] { "UUID=GlobalCache_" + model + "_" + host, "SDKClass=Utility", "Make=GlobalCache",
				"Model=" + model, "Config-URL=http://" + host };
	}

	private AmxBeacon(DatagramSocket socket) {
		this.socket = socket;
	}

	public void stop() {
		timer.shutdownNow();
		socket.close();
	}
}
