package com.lanrozo.gateways.network;

import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.gateways.Gateways;

import java.util.Map;

/**
 * An HAI controller on the network. Its two keys (gateways.xml key1/key2) are the controller's
 * credentials; the automation modules build the messages, this gateway only carries their bytes.
 */
public class HAIGateway extends IPGateway {

	private String key1;
	private String key2;

	public HAIGateway(String name, String address, int port) {
		super(name, address, port);
	}

	/** An unset key reads as "", so gateways.xml gets an empty attribute. */
	public String getKey1() {
		return key1 == null ? "" : key1;
	}

	public void setKey1(String key1) {
		this.key1 = key1;
	}

	public String getKey2() {
		return key2 == null ? "" : key2;
	}

	public void setKey2(String key2) {
		this.key2 = key2;
	}

	@Override
	public boolean sendData(Object data, Path destination, Map<String, Object> extraParams) {
		if (getConnectionStatus() != ConnectionStatus.CONNECTED) {
			BusProvider.get().fire(new SendStatusEvent(getHostAddress(), getPort(), SendStatus.FAILURE));
			startReconnect();
			return false;
		}
		try {
			connection.sendData(data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
			startReconnect();
			return false;
		}
	}

	@Override
	public String getGatewayType() {
		return Gateways.HAI;
	}
}
