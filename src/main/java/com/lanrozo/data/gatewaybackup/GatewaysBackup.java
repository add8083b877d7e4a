/*
 * Holds a backup of gateway and device data as one XML document: a GatewaysBackup root with a
 * required Gateways element followed by a required Devices element, in that order. As a
 * DataObjectModel it has no category and is neither home nor hidden.
 */
package com.lanrozo.data.gatewaybackup;

import com.lanrozo.data.devices.Devices;
import com.lanrozo.datamanager.DataObjectModel;
import com.lanrozo.gateways.Gateways;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * strict = false lets reading skip XML content that has no field here.
 */
@Root(name = "GatewaysBackup", strict = false)
@Order(elements = {"Gateways", "Devices"})
public class GatewaysBackup implements DataObjectModel {
	@Element(name = "Gateways", required = true)
	protected Gateways gateways;
	
	@Element(name = "Devices", required = true)
	protected Devices devices;
	

	public Gateways getGateways() {
		return gateways;
	}

	public void setGateways(Gateways value) {
		this.gateways = value;
	}


	public Devices getDevices() {
		return devices;
	}

	public void setDevices(Devices value) {
		this.devices = value;
	}

	@Override
	public String getCategoryId() {
		return null;
	}


	@Override
	public String getCategoryName() {
		return null;
	}

	@Override
	public boolean isHome() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}
	
	
}
