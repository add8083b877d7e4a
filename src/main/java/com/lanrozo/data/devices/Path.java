/*
 * Identifies where a device's output goes: gateway type and name, output type and channel. The
 * gateway is looked up through the application's gateway manager on every call, and a path counts
 * as linked when that lookup finds one. equals and hashCode share one list of single-output
 * gateway types for which the channel is left out of the comparison, and this is what lets Devices
 * group devices by path.
 */
package com.lanrozo.data.devices;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.converter.PathConverter;
import com.lanrozo.gateways.Gateway;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name="Path")
@Convert(PathConverter.class)
public class Path {

	protected String gatewayType;
	protected String gatewayName;
	protected String outputType;
	/**
	 * Defaults to 0, so a Path read without a usable channel compares as channel 0; clear sets it
	 * to null instead.
	 */
	protected Integer outputChannel = 0;
	protected Gateway gateway;
	
	public Path(){
		
	}
	
	/**
	 * The channel keeps its default of 0.
	 */
	public Path(String nGatewayType, String nGatewayName, String nOutputType){
		this.gatewayType = nGatewayType;
		this.gatewayName = nGatewayName;
		this.outputType = nOutputType;
			
	}
	
	public boolean isLinked(){
		return getGateway() != null;
	}
	
	public String getGatewayType() {
		return gatewayType;
	}

	public void setGatewayType(String gatewayType) {
		this.gatewayType = gatewayType;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public String getOutputType() {
		return outputType;
	}

	public void setOutputType(String outputType) {
		this.outputType = outputType;
	}

	public Integer getOutputChannel() {
		return outputChannel;
	}

	public void setOutputChannel(Integer  outletNumber) {
		this.outputChannel = outletNumber;
	}
	
	
	/**
	 * Resolved from gatewayType and gatewayName on every call, so isLinked follows the manager's
	 * current state.
	 */
	public Gateway getGateway(){
		return GlobalApplication.gatewayManager.getGateway(gatewayType, gatewayName);
	}
	
	public void setGateway(Gateway g){
		this.gateway = g;
	}
	
	/**
	 * Resets every field to null, including the channel, which then differs from the 0 of a new
	 * Path.
	 */
	public void clear(){
		this.gatewayType = null;
		this.gatewayName = null;
		this.outputType = null;
		this.outputChannel = null;
		this.gateway = null;
	}

	/**
	 * Mixes gateway name, gateway type and output type, in that order, with the multiplier 31. The
	 * channel is added only for gateway types that are not in the single-output list.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((gatewayName == null) ? 0 : gatewayName.hashCode());
		result = prime * result
				+ ((gatewayType == null) ? 0 : gatewayType.hashCode());
		result = prime * result
				+ ((outputType == null) ? 0 : outputType.hashCode());
		
		// The output channel is ignored for gateways that have a single output.
		if ("iTach Relay".equals(gatewayType) || 
				"iTach RS232".equals(gatewayType) ||
				"Network".equals(gatewayType) ||
				"HTTP".equals(gatewayType) ||
				("GC-100-6".equals(gatewayType) && "RS232".equals(outputType) ) ||
				"HAI".equals(gatewayType) ||
				"Nest".equals(gatewayType)
				) {
			// Adding 0 still multiplies by 31, so an HTTP path hashes the same whatever its
			// channel, in line with equals.
			result = prime * result + 0;
		}else {
			result = prime * result
					+ ((outputChannel == null) ? 0 : outputChannel.hashCode());
		} 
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
		Path other = (Path) obj;
		if (gatewayName == null) {
			if (other.gatewayName != null)
				return false;
		} else if (!gatewayName.equals(other.gatewayName))
			return false;
		if (gatewayType == null) {
			if (other.gatewayType != null)
				return false;
		} else if (!gatewayType.equals(other.gatewayType))
			return false;
		if (outputType == null) {
			if (other.outputType != null)
				return false;
		} else if (!outputType.equals(other.outputType))
			return false;
		// For these types the channel check is skipped. HTTP paths on channels 1 and 2 are equal,
		// while GC-100-6 paths with output type IR on channels 1 and 2 are not.
		if ("iTach Relay".equals(gatewayType) || 
				"iTach RS232".equals(gatewayType) ||
				"Network".equals(gatewayType) ||
				"HTTP".equals(gatewayType) ||
				("GC-100-6".equals(gatewayType) && "RS232".equals(outputType) ) ||
				"HAI".equals(gatewayType) ||
				"Nest".equals(gatewayType)
				) {
		}else {
			if (outputChannel == null) {
				if (other.outputChannel != null)
					return false;
			} else if (!outputChannel.equals(other.outputChannel))
				return false;
		} 
		
		return true;
	}

}
