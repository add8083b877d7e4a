// Part of the stand-ins for the gateway devices: a TCP server on one loopback address and port
// that serves each client on its own thread until stop().
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

class TcpServer {
	interface Handler {
		void serve(Socket client) throws IOException;
	}

	private final ServerSocket server = new ServerSocket();
	private final List<Socket> clients = new ArrayList<>();

	TcpServer(String host, int port, Handler handler) throws IOException {
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(host, port));
		String name = "standin " + host + ":" + port();
		daemon(name, () -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					synchronized (clients) {
						clients.add(client);
					}
					daemon(name + " client", () -> {
						try {
							handler.serve(client);
						} catch (IOException e) {
							// the client left or stop() closed the socket
						} finally {
							close(client);
						}
					});
				} catch (IOException e) {
					// stop() closed the server socket
				}
			}
		});
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (clients) {
			for (Socket c : clients) {
				close(c);
			}
			clients.clear();
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
