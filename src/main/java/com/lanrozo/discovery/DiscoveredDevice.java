/*
 * Holds one device found by a discovery scan: its name, friendly name, UUID and address, plus an
 * optional port and config URL. Equality and hashing identify a device by its UUID when it has one
 * and otherwise by address plus name, so the same device found twice compares equal.
 */
package com.lanrozo.discovery;

import java.util.Collection;

public class DiscoveredDevice {

	/**
	 * Each REGEX_ pattern covers both the IP and WF forms of a name; REGEX_IR, for example,
	 * matches NAME_IP2IR and NAME_WF2IR.
	 */
	public static final String REGEX_IR = "Utility\\|GlobalCache\\|iTach(WF|IP)2IR";
	public static final String REGEX_SL = "Utility\\|GlobalCache\\|iTach(WF|IP)2SL";
	public static final String REGEX_GC_100_6 = "Utility\\|GlobalCache\\|GC-100-06";
	public static final String REGEX_GC_100_12 = "Utility\\|GlobalCache\\|GC-100-12";
	public static final String REGEX_CC = "Utility\\|GlobalCache\\|iTach(WF|IP)2CC";

	public static final String NAME_IP2IR = "Utility|GlobalCache|iTachIP2IR";
	public static final String NAME_WF2IR = "Utility|GlobalCache|iTachWF2IR";
	public static final String NAME_IP2SL = "Utility|GlobalCache|iTachIP2SL";
	public static final String NAME_WF2SL = "Utility|GlobalCache|iTachWF2SL";
	public static final String NAME_GC_100_6 = "Utility|GlobalCache|GC-100-06";
	public static final String NAME_GC_100_12 = "Utility|GlobalCache|GC-100-12";
	public static final String NAME_IP2CC = "Utility|GlobalCache|iTachIP2CC";
	public static final String NAME_WF2CC = "Utility|GlobalCache|iTachWF2CC";

	private String ipAddress;

	private String name;

	private String friendlyName;

	private String UUID;

	/**
	 * Null until setPort is called; an AMXB packet without a numeric port leaves it null.
	 */
	private Integer port;

	private String configUrl;

	public DiscoveredDevice(String name, String friendlyName, String UUID,
			String ipAddress) {
		this.name = name;
		this.friendlyName = friendlyName;
		this.UUID = UUID;
		this.ipAddress = ipAddress;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getUUID() {
		return UUID;
	}

	public String getName() {
		return name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public Integer getPort() {
		return port;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a UUID the hash is 31 + UUID.hashCode() and nothing else, matching equals, which
		// then compares only UUIDs.
		result = prime * result + ((UUID == null) ? 0 : UUID.hashCode());
		if (UUID != null)
			return result;
		result = prime * result
				+ ((ipAddress == null) ? 0 : ipAddress.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DiscoveredDevice other = (DiscoveredDevice) obj;
		// When both UUIDs are null, two devices match only on an equal non-null address and name;
		// a device with a UUID never equals one without.
		if ((UUID == null && other.UUID == null) && ipAddress != null && name != null
				&& ipAddress.equals(other.ipAddress) && name.equals(other.name)) {
			return true;
		}
		if (UUID != null && UUID.equals(other.UUID)) {
			return true;
		}
		return false;
	}
	
	public interface Listener {
		public void foundDevice(DiscoveredDevice device);
		/**
		 * Batch form; the discovery classes in this package call only the single-device method.
		 */
		public void foundDevice(Collection<DiscoveredDevice> devices);
	}
}
