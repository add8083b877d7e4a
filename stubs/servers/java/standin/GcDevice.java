// Stand-in for a Global Cache GC-100 (6 or 12) or iTach (IR, relay, RS232) on loopback: the
// command port (4998) speaks the Global Cache TCP API as the gateway classes use it (sendir ->
// completeir, stopir -> stopir, getstate / setstate -> state), a command ending in \r, \n or
// nothing at all; the serial ports (GC-100 4999 and 5000, iTach RS232 4999) pass RS232 data
// through to a NetworkDevice each.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class GcDevice {
	/** The commands received on the command port, without their terminator. */
	public final Recorder<String> commands = new Recorder<>();
	private final Map<String, String> states = new ConcurrentHashMap<>();
	private final Map<Integer, NetworkDevice> serial = new LinkedHashMap<>();
	private TcpServer server;

	/**
	 * Starts the command port and the given serial ports on host (any 127.x.x.x, so that
	 * several devices can run at once on the app's fixed ports); 0 picks a free port.
	 */
	public static GcDevice start(String host, int commandPort, Function<String, String> serialReply, int... serialPorts) throws IOException {
		GcDevice d = new GcDevice();
		try {
			d.server = new TcpServer(host, commandPort, d::serve);
			for (int p : serialPorts) {
				NetworkDevice port = NetworkDevice.startTcp(host, p, serialReply);
				d.serial.put(port.port(), port);
			}
		} catch (IOException e) {
			d.stop();
			throw e;
		}
		return d;
	}

	public int commandPort() {
		return server.port();
	}

	/** The serial port listening on port (the port number, not its index). */
	public NetworkDevice serial(int port) {
		return serial.get(port);
	}

	/** Sets what getstate answers for a connector such as "1:1". */
	public void setState(String connector, String value) {
		states.put(connector, value);
	}

	public void stop() {
		if (server != null) {
			server.stop();
		}
		for (NetworkDevice port : serial.values()) {
			port.stop();
		}
	}

	private void serve(Socket client) throws IOException {
		// A command that is not ended is taken as whole once nothing more comes for 50 ms.
		client.setSoTimeout(50);
		InputStream in = client.getInputStream();
		OutputStream out = client.getOutputStream();
		StringBuilder pending = new StringBuilder();
		byte[] buf = new byte[4096];
		while (true) {
			int n;
			try {
				n = in.read(buf);
			} catch (SocketTimeoutException e) {
				n = 0;
			}
			if (n < 0) {
				return;
			}
			pending.append(new String(buf, 0, n, NetworkDevice.BYTES));
			int end = n == 0 ? pending.length() : Math.max(pending.lastIndexOf("\r"), pending.lastIndexOf("\n")) + 1;
			String complete = pending.substring(0, end);
			pending.delete(0, end);
			for (String command : complete.split("[\r\n]+|(?=(sendir|stopir|getstate|setstate),)")) {
				if (!command.isEmpty()) {
					commands.add(command);
					out.write((answer(command) + "\r").getBytes(NetworkDevice.BYTES));
					out.flush();
				}
			}
		}
	}

	private String answer(String command) {
		String[] f = command.split(",");
		boolean connector = f.length > 1 && f[1].matches("\\d+:\\d+");
		if (connector && f[0].equals("sendir") && f.length >= 8 && f[3].matches("\\d+")) {
			return "completeir," + f[1] + "," + f[2];
		} else if (connector && f[0].equals("stopir")) {
			return "stopir," + f[1];
		} else if (connector && f[0].equals("getstate")) {
			return "state," + f[1] + "," + states.getOrDefault(f[1], "0");
		} else if (connector && f[0].equals("setstate") && f.length >= 3) {
			states.put(f[1], f[2]);
			return "state," + f[1] + "," + f[2];
		}
		return "unknowncommand,1";
	}
}
