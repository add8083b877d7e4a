/*
 * Describes a thermostat tile stored as a ThermostatModule element through its converter. It
 * reports the type "thermostat" and reads vendor, address, node id and a serial number as strings
 * from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = ThermostatModule.THERMOSTAT_MODULE)
@Convert(value = ModuleElementConverter.ThermostatModuleConverter.class)
public class ThermostatModule extends AutomationModule
{	
	public final static String THERMOSTAT_MODULE = "ThermostatModule";
	public static final String THERMOSTAT_MODULE_ID = "6";
	public static final String THERMOSTAT_MODULE_TYPE = "thermostat";

	public ThermostatModule(Map<String, String> attributes, Command comm) {
		super(attributes, comm);
	}

	public String getModuleType()
	{
		return THERMOSTAT_MODULE_TYPE;
	}

	public String getModuleRoot()
	{
		return "";
	}
	
	public String getVendor()
	{
		return (String)config.get("vendor");
	}

	public String getModuleAddress()
	{
		return (String)config.get("address");
	}

	public String getModuleNodeId()
	{
		return (String)config.get("nodeId");
	}

	/**
	 * This is the only module here that exposes serialNumber, and it returns null when the config
	 * has no such key.
	 */
	public String getSerialNumber()
	{
		return (String)config.get("serialNumber");
	}
}
