/*
 * Describes a horizontal dimmer tile with the fixed type "hdimmer". Its vendor, address and node
 * id are read as strings from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = HDimmerModule.H_DIMMER_MODULE)
@Convert(value = ModuleElementConverter.HDimmerModuleConverter.class)
public class HDimmerModule extends AutomationModule
{
	/**
	 * The XML element name is "DimmerHorizontalModule", not the class name, so stored panels must
	 * use that tag.
	 */
	public final static String H_DIMMER_MODULE = "DimmerHorizontalModule";
	/**
	 * This id constant is not read anywhere in this class.
	 */
	public final static String H_DIMMER_MODULE_ID = "2";
	public static final String H_DIMMER_MODULE_TYPE = "hdimmer";

	public HDimmerModule(Map<String, String> attributes, Command comm) {
		super(attributes, comm);
	}

	public String getModuleType()
	{
		return H_DIMMER_MODULE_TYPE;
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
