/*
 * Describes a horizontal shade tile with the fixed type "hshade". Its vendor, address and node id
 * are read as strings from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = HShadeModule.H_SHADE_MODULE)
@Convert(value = ModuleElementConverter.HShadeModuleConverter.class)
public class HShadeModule extends AutomationModule
{
	public final static String H_SHADE_MODULE = "HShadeModule";
	/**
	 * This holds "9", the same value as ShadeModule.SHADE_MODULE_ID, and this class does not read
	 * it.
	 */
	public final static String H_SHADE_MODULE_ID = "9";
	public static final String H_SHADE_MODULE_TYPE = "hshade";	

	public HShadeModule(Map<String, String> attributes, Command comm) {
		super(attributes, comm);
	}

	public String getModuleType()
	{
		return H_SHADE_MODULE_TYPE;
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
		// A missing key yields null.
		return (String)config.get("address");
	}

	public String getModuleNodeId()
	{
		return (String)config.get("nodeId");
	}
}
