// Stand-in for a device on the LAN that a Network gateway talks to over TCP or UDP (and for the
// RS232 side of a GC-100 / iTach serial port): it records every chunk or datagram it receives and
// answers with what the reply function makes of it (null: no answer). Bytes map 1:1 to chars
// (ISO-8859-1), so binary codes survive. A UDP one with no reply records Wake-on-LAN packets.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

public class NetworkDevice {
	static final Charset BYTES = StandardCharsets.ISO_8859_1;

	public final Recorder<String> received = new Recorder<>();
	private final Function<String, String> reply;
	private TcpServer tcp;
	private DatagramSocket udp;

	private NetworkDevice(Function<String, String> reply) {
		this.reply = reply;
	}

	public static NetworkDevice startTcp(String host, int port, Function<String, String> reply) throws IOException {
		NetworkDevice d = new NetworkDevice(reply);
		d.tcp = new TcpServer(host, port, client -> {
			InputStream in = client.getInputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				String answer = d.receive(new String(buf, 0, n, BYTES));
				if (answer != null) {
					client.getOutputStream().write(answer.getBytes(BYTES));
					client.getOutputStream().flush();
				}
			}
		});
		return d;
	}

	public static NetworkDevice startUdp(String host, int port, Function<String, String> reply) throws IOException {
		NetworkDevice d = new NetworkDevice(reply);
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(host, port));
		d.udp = socket;
		TcpServer.daemon("standin udp " + host + ":" + d.port(), () -> {
			byte[] buf = new byte[65535];
			while (!socket.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
					String answer = d.receive(new String(buf, 0, packet.getLength(), BYTES));
					if (answer != null) {
						byte[] out = answer.getBytes(BYTES);
						socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
					}
				} catch (IOException e) {
					// stop() closed the socket
				}
			}
		});
		return d;
	}

	private String receive(String data) {
		received.add(data);
		return reply == null ? null : reply.apply(data);
	}

	public int port() {
		return tcp != null ? tcp.port() : udp.getLocalPort();
	}

	public void stop() {
		if (tcp != null) {
			tcp.stop();
		}
		if (udp != null) {
			udp.close();
		}
	}

	/** The MAC ("AA:BB:CC:DD:EE:FF") a Wake-on-LAN magic packet wakes, or null if it is not one. */
	public static String magicPacketMac(String packet) {
		if (packet.length() != 102 || !packet.startsWith("\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff")) {
			return null;
		}
		String mac = packet.substring(6, 12);
		if (!packet.substring(6).equals(mac.repeat(16))) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (char c : mac.toCharArray()) {
			text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", (int) c));
		}
		return text.toString();
	}
}
