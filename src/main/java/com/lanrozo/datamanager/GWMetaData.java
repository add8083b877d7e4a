/*
 * Describes a gateway type: its protocols, the channel count for each protocol, a port for each
 * protocol channel, and a beacon address with minimum and maximum intervals. Lookups go through
 * string-keyed maps, and ports are keyed by the protocol and channel joined with an underscore.
 */
package com.lanrozo.datamanager;

import java.util.ArrayList;
import java.util.HashMap;

public class GWMetaData { 
	
	private String gatewayType;
	private HashMap<String,Integer> ports;
	private ArrayList<String> gatewayProtocols;
	private HashMap<String,Integer> channels;
	private String beaconIp;
	private int beaconPort = 0;
	private int beaconMax = 60;
	private int beaconMin = 0;
	
	public GWMetaData(String type, HashMap<String,Integer> ports, ArrayList<String> gatewayProtocols, HashMap<String,Integer> channels, String beaconIp, int beaconPort, int beaconMax, int beaconMin) {
		this.gatewayType = type;
		this.ports = ports;
		this.gatewayProtocols = gatewayProtocols;
		this.channels = channels;
		this.beaconIp = beaconIp;
		this.beaconPort = beaconPort;
		this.beaconMax = beaconMax;
		this.beaconMin = beaconMin;
	}
	public String getGatewayType(){
		return gatewayType;
	}
	public ArrayList<String> getProtocols(){
		return gatewayProtocols;
	}
	public int getChannelsForProtocol(String protocol){
		// A protocol missing from the map yields 0 channels rather than null.
		return channels.get(protocol)!= null?channels.get(protocol):0;
	}
	public int getPortforChannel(String protocol, int channel){
		// The key is, for example, "X_2" for protocol X and channel 2; a port must be stored for
		// it, because the Integer is unboxed to int.
		return ports.get(protocol+"_"+channel);
	}
	public String getBeaconIP(){
		return beaconIp;
	}
	public int getBeaconPort(){
		return this.beaconPort;
	}
	public int getBeaconMaxInterval(){
		return this.beaconMax;
	}
	public int getBeaconMinInterval(){
		return this.beaconMin;
	}
}
