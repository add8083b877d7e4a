/*
 * Holds a device's id, name, protocol and channel, set once in the constructor and only read
 * afterwards.
 */
package com.lanrozo.datamanager;

public class DeviceDetails {
	
	private String deviceName;
	private String deviceProtocol;
	private String deviceChannel;
	private long deviceId;
	
	public DeviceDetails(long devId, String devName, String devProtocol, String devChannel) {
		this.deviceName = devName;
		this.deviceProtocol = devProtocol;
		// A null or empty channel becomes "1"; for example "" stores "1" while "3" is kept.
		this.deviceChannel = ((devChannel==null) || devChannel.equals("")) ? "1" : devChannel;
		this.deviceId = devId;
	}
	
	public String getDeviceName() {
		return this.deviceName;
	}
	
	public String getDeviceProtocol() {
		return this.deviceProtocol;
	}
	
	public String getDeviceChannel() {
		return this.deviceChannel;
	}
	
	public long getDeviceId() {
		return this.deviceId;
	}

}
