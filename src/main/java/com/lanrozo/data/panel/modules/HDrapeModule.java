/*
 * Describes a horizontal drape tile stored as an HDrapeModule element through its converter. It
 * reports the type "hdrape" and reads vendor, address and node id from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = HDrapeModule.H_DRAPE_MODULE)
@Convert(value = ModuleElementConverter.HDrapeModuleConverter.class)
public class HDrapeModule extends AutomationModule
{
	public final static String H_DRAPE_MODULE = "HDrapeModule";
	private static final String H_DRAPE_MODULE_TYPE = "hdrape";

	public HDrapeModule(Map<String, String> attributes, Command c)
	{
		super(attributes, c);
	}

	public String getModuleType()
	{
		return H_DRAPE_MODULE_TYPE;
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
		// The value is cast to String, and a missing key yields null.
		return (String)config.get("address");
	}

	public String getModuleNodeId()
	{
		return (String)config.get("nodeId");
	}
}
