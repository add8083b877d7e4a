/*
 * Holds one gateway's connection settings, credentials, wake-on-LAN options and its device list,
 * and derives views of them for callers. The constructors form a chain: each longer one delegates
 * to the next shorter one and then sets one more field. Integer protocol codes are turned into
 * HTTP method and transport names when read. The user, password and serial number are returned
 * only for particular gateway types. The stored device list is read to build a distinct protocol
 * list and, for one protocol, a per-channel map of device ids to names.
 */
package com.lanrozo.datamanager;

import java.util.ArrayList;
import java.util.HashMap;

public class GWDetails { 
	private int gatewayPort;
	private String gatewayIP;
	private String gatewayName;
	private String gatewayType;
	private String gatewayUser;
	private String gatewayPassword;
	private String macAddress; 
	private boolean enableWOL;
	private int wolDelay = 0;
	private String uuId;
	private String gatewaySerialNumber;
	private String headers;
	/**
	 * Stored as the very list reference passed in and may be null, in which case
	 * getGatewayProtocols and getGatewayChannels return empty results.
	 */
	private ArrayList<DeviceDetails> gatewayDevices = null;
	/**
	 * Mapped by getGatewayHttpType: 0 is GET, 1 is POST, 2 is PUT, and any other code is GET.
	 */
	private int httpProtocol;
	/**
	 * Stays 0, and so reads as TCP, unless a constructor that takes networkProtocol is used.
	 */
	private int networkProtocol;
	
	/**
	 * Base of the chain, so uuId, gatewaySerialNumber and headers stay null and networkProtocol
	 * stays 0 when only this constructor runs.
	 */
	public GWDetails(String gwType, String gwName, String gwIP, int gwPort, String user, String password, String macAddress, int httpProtocol, boolean enableWOL, int delay, ArrayList<DeviceDetails> deviceDetails) {
		this.gatewayType = gwType;
		this.gatewayName = gwName;
		this.gatewayIP = gwIP;
		this.gatewayPort = gwPort;
		this.macAddress = macAddress;
		this.enableWOL = enableWOL;
		this.wolDelay = delay;
		this.gatewayDevices = deviceDetails;
		this.httpProtocol = httpProtocol;
		this.gatewayPassword = password;
		this.gatewayUser = user;
	}
	public GWDetails(String gwType, String gwName, String gwIP, int gwPort, String user, String password, String macAddress, int httpProtocol, boolean enableWOL, int delay, ArrayList<DeviceDetails> deviceDetails, int networkProtocol) {
		this(gwType, gwName, gwIP, gwPort, user, password, macAddress, httpProtocol, enableWOL, delay, deviceDetails);
		this.networkProtocol = networkProtocol;
	}
	public GWDetails(String gwType, String gwName, String gwIP, int gwPort, String user, String password, String macAddress, int httpProtocol, boolean enableWOL, int delay, ArrayList<DeviceDetails> deviceDetails, int networkProtocol, String uuid) {
		this(gwType, gwName, gwIP, gwPort, user, password, macAddress, httpProtocol, enableWOL, delay, deviceDetails, networkProtocol);
		this.uuId = uuid;
	}
	public GWDetails(String gwType, String gwName, String gwIP, int gwPort, String user, String password, String macAddress, int httpProtocol, boolean enableWOL, int delay, ArrayList<DeviceDetails> deviceDetails, int networkProtocol,  String uuid, String serialNumber) {
		this(gwType, gwName, gwIP, gwPort, user, password, macAddress, httpProtocol, enableWOL, delay, deviceDetails, networkProtocol, uuid);
		this.gatewaySerialNumber = serialNumber;
	}
	public GWDetails(String gwType, String gwName, String gwIP, int gwPort, String user, String password, String macAddress, int httpProtocol, boolean enableWOL, int delay, ArrayList<DeviceDetails> deviceDetails, int networkProtocol,  String uuid, String serialNumber, String headers) {
		this(gwType, gwName, gwIP, gwPort, user, password, macAddress, httpProtocol, enableWOL, delay, deviceDetails, networkProtocol, uuid, serialNumber);
		this.headers = headers;
	}
	public String getGatewayAddress() {
		return this.gatewayIP;
	}public String getGatewayName() {
		return this.gatewayName;	
	}public String getGatewayType() {
		return this.gatewayType;
	}public String getGatewayUser() {
		return this.gatewayUser;
	}public String getGatewayUserPassword() {
		return this.gatewayPassword;
	}public String getGatewayMacAddress() {
		return this.macAddress;
	}public boolean isWOLEnabled() {
		return enableWOL;
	}public int getWOLDelay() {
		return this.wolDelay;
	}
	/**
	 * Returns the user only for type "HAI" and null for every other type; gatewayType must be
	 * non-null, since equals is called on it.
	 */
	public String getKey1(){
		return gatewayType.equals("HAI")? gatewayUser : null;
	}
	/**
	 * Same type check as getKey1, but yields the password.
	 */
	public String getKey2(){
		return gatewayType.equals("HAI")? gatewayPassword : null;
	}
	/**
	 * Other types get null even when a serial number was passed in; gatewayType must be non-null
	 * here as well.
	 */
	public String getGatewaySerialNumber(){
		return gatewayType.equals("Nest") ? gatewaySerialNumber: null;
	}
	public int getGatewayPort() {
		return this.gatewayPort;
	}
	public String getGatewayHttpType() {
		String httpType = null;
		// For example, code 1 gives "POST", and an unmapped code such as 5 falls to the default
		// and gives "GET".
		switch(this.httpProtocol){
		case 0:
			httpType = "GET";
			break;
		case 1:
			httpType = "POST";
			break;
		case 2:
			httpType = "PUT";
			break;
		default:
			httpType = "GET";
		}
		return httpType;
	}
	public String getGatewayNetworkProtocol() {
		String networkProtocolType = null;
		// Code 1 gives "UDP"; 0 and any other value give "TCP".
		switch(this.networkProtocol){
		case 0:
			networkProtocolType = "TCP";
			break;
		case 1:
			networkProtocolType = "UDP";
			break;
		default:
			networkProtocolType = "TCP";
		}
		return networkProtocolType;
	}
	
	/**
	 * Each protocol is added once, in order of first appearance: devices with protocols X, Y, X
	 * give [X, Y].
	 */
	public ArrayList<String> getGatewayProtocols(){
		ArrayList <String> protocols = new ArrayList<String>();
		if(gatewayDevices == null) {
			return protocols;
		}
			for(int i = 0; i < gatewayDevices.size(); i++) {
				DeviceDetails devDetails = gatewayDevices.get(i);
				if(!protocols.contains(devDetails.getDeviceProtocol())) {
					protocols.add(devDetails.getDeviceProtocol());
				}
		}
		return protocols;
	}	
	public String getUUID(){
		return uuId;
	}
	public void setUUID(String uuid){
		this.uuId = uuid;
	}
	public String getHeaders(){
		return this.headers;
	}
	public void setHeaders(String headers){
		this.headers = headers;
	}
	// Groups device id/name pairs by channel; when the channel changes from the previous device's, that channel's existing map is reused or a new one is started.
	public HashMap <Integer, HashMap<Long, String>> getGatewayChannels(String protocolAlias) {
		HashMap <Integer, HashMap<Long, String>> channelDevice = new HashMap <Integer, HashMap<Long, String>>();
		if(protocolAlias == null) {
			return channelDevice;
		}
		// devDetail and prevChannel carry the map of the current run of same-channel devices from
		// one iteration to the next.
		HashMap<Long, String> devDetail = null;
		Integer channel = 0;
		// Starting at 0 works because channel 0 is skipped, so the first kept device always
		// differs from prevChannel and gets a map before put is called.
		int prevChannel = 0;
		if(gatewayDevices == null) {
			return channelDevice;
		}
		for(int i = 0; i < gatewayDevices.size(); i++) {
			DeviceDetails devDetails = gatewayDevices.get(i);
			// The protocol match ignores case, and null devices or devices without a protocol are
			// passed over.
			if( devDetails == null || devDetails.getDeviceProtocol() == null || !protocolAlias.equalsIgnoreCase(devDetails.getDeviceProtocol())) {
					continue;
			}
			if(devDetails.getDeviceChannel() == null) {
				continue;
			}
			channel = Integer.valueOf(devDetails.getDeviceChannel());
			// Channel 0 is treated as no channel and never becomes a key.
			if(channel.intValue() == 0){
				continue;
			}else{
				// Runs need not be consecutive. With channels 1, 2, 1, the second run of 1
				// continues the map of the first run, so all devices of channel 1 remain.
				if(channel.intValue() != prevChannel){
					devDetail = channelDevice.get(channel);
					if(devDetail == null){
						devDetail = new HashMap<Long, String>();
					}
				}
				long deviceId = devDetails.getDeviceId();
				String deviceName = devDetails.getDeviceName();
				devDetail.put(deviceId, deviceName);
				// Storing the map once per run is enough, because later puts in the same run
				// change that same map object. Example: channels 3, 3 for ids 7 and 8 give
				// {3={7=name7, 8=name8}}.
				if(channel.intValue() != prevChannel) {
					channelDevice.put(channel, devDetail);
					prevChannel = channel;
				}
			}
		}
		return channelDevice;
	}
}
