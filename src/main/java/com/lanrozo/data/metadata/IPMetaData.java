/*
 * Holds IP connection settings for a device as attributes of an IPMetaData element: address, UDP
 * type, protocol, port and credentials, with auth the only attribute reading requires.
 */
package com.lanrozo.data.metadata;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "IPMetaData")
public class IPMetaData {
	
	@Attribute(name = "ipAddress",required = false)
	protected String ipAddress;
	
	@Attribute(name = "udpType",required = false)
	protected String udpType;
	
	@Attribute(name = "protocol",required = false)
	protected String protocol;
	
	/**
	 * An absent port attribute leaves the primitive at 0, so 0 here means either no port was given
	 * or it was set to 0.
	 */
	@Attribute(name = "port",required = false)
	protected int port;
	
	@Attribute(name = "auth",required = true)
	protected String auth;
	
	@Attribute(name = "username",required = false)
	protected String username;
	
	@Attribute(name = "password",required = false)
	protected String password;
	
	/**
	 * Kept as Boolean to tell an absent attribute (null) from an explicit value; isWol reports
	 * false for null.
	 */
	@Attribute(name = "wol",required = false)
	protected Boolean wol;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String value) {
		this.ipAddress = value;
	}

	public String getUdpType() {
		return udpType;
	}

	public void setUdpType(String value) {
		this.udpType = value;
	}
	
	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String value) {
		this.protocol = value;
	}
	
	public int getPort() {
		return port;
	}

	public void setPort(int value) {
		this.port = value;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String value) {
		this.auth = value;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String value) {
		this.username = value;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	public boolean isWol() {
		return wol != null && wol;
	}

	public void setWol(boolean value) {
		this.wol = value;
	}

}
