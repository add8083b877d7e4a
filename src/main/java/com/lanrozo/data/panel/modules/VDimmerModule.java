/*
 * Describes a vertical dimmer tile with the fixed type "vdimmer". Its vendor, address and node id
 * are read as strings from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = VDimmerModule.V_DIMMER_MODULE)
@Convert(value = ModuleElementConverter.VDimmerModuleConverter.class)
public class VDimmerModule extends AutomationModule
{
	/**
	 * The XML element name is "DimmerVerticalModule", not the class name, so stored panels must
	 * use that tag.
	 */
	public final static String V_DIMMER_MODULE = "DimmerVerticalModule";
	public static final String V_DIMMER_MODULE_TYPE = "vdimmer";

	public VDimmerModule(Map<String, String> attributes, Command comm) {
		super(attributes, comm);
	}

	public String getModuleType()
	{
		return V_DIMMER_MODULE_TYPE;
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
}
