// Stand-in for a device that announces itself by Bonjour (mDNS / DNS-SD): one service registered
// with jmdns on the loopback address until stop(). The app's BonjourDiscovery takes any service
// type; it names the device "<type without local.>|<name>" and takes its UUID from the TXT key
// UDN, machineIdentifier or deviceid.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class BonjourService {
	private final JmDNS jmdns;

	/** type such as "_http._tcp.local."; props are the TXT record. */
	public static BonjourService start(String type, String name, int port, Map<String, String> props) throws IOException {
		BonjourService s = new BonjourService(JmDNS.create(InetAddress.getLoopbackAddress()));
		s.jmdns.registerService(ServiceInfo.create(type, name, port, 0, 0, props));
		return s;
	}

	private BonjourService(JmDNS jmdns) {
		this.jmdns = jmdns;
	}

	public void stop() {
		jmdns.unregisterAllServices();
		try {
			jmdns.close();
		} catch (IOException e) {
			System.err.println("BonjourService: " + e);
		}
	}
}
