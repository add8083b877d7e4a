/*
 * Describes a horizontal-blind tile stored as an HBlindModule element through its own converter.
 * It reports the type "hblind" and reads vendor, address and node id from the inherited config
 * map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = HBlindModule.H_BLIND_MODULE)
@Convert(value = ModuleElementConverter.HBlindModuleConverter.class)
public class HBlindModule extends AutomationModule
{
	public final static String H_BLIND_MODULE= "HBlindModule";
	private static final String H_BLIND_MODULE_TYPE = "hblind";

	public HBlindModule(Map<String, String> attributes, Command c)
	{
		super(attributes, c);
	}

	public String getModuleType()
	{
		return H_BLIND_MODULE_TYPE;
	}

	public String getModuleRoot()
	{
		return "";
	}
	
	public String getVendor()
	{
		// The value is cast to String, and null is returned when the key is absent.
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

}
