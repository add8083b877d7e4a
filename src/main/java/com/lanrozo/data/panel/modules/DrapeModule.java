/*
 * Describes a drape tile that Simple XML reads and writes as a DrapeModule element through the
 * named converter. It reports the fixed type "drape" and reads vendor, address and node id from
 * the config map it inherits.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = DrapeModule.DRAPE_MODULE)
@Convert(value = ModuleElementConverter.DrapeModuleConverter.class)
public class DrapeModule extends AutomationModule
{
	public final static String DRAPE_MODULE = "DrapeModule";
	private static final String DRAPE_MODULE_TYPE = "drape";

	public DrapeModule(Map<String, String> attributes, Command c)
	{
		super(attributes, c);
	}

	public String getModuleType()
	{
		return DRAPE_MODULE_TYPE;
	}

	public String getModuleRoot()
	{
		return "";
	}

	public String getVendor()
	{
		// The value is cast to String, and a missing key gives null.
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
