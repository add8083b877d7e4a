/*
 * Describes a switch tile stored as a SwitchModule element through its converter. Its vendor,
 * address and node id are read as strings from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = SwitchModule.SWITCH_MODULE)
@Convert(value = ModuleElementConverter.SwitchModuleConverter.class)
public class SwitchModule extends AutomationModule
{
	public final static String SWITCH_MODULE = "SwitchModule";
	/**
	 * This id constant is not read in this class.
	 */
	public final static String SWITCH_MODULE_ID = "3";
	/**
	 * The reported type is "lsswitch", which differs from the XML element name "SwitchModule".
	 */
	public static final String SWITCH_MODULE_TYPE = "lsswitch";	

	public SwitchModule(Map<String, String> attributes, Command comm) {
		super(attributes, comm);
	}

	public String getModuleType()
	{
		return SWITCH_MODULE_TYPE;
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
