/*
 * Describes a lock tile stored as a LockModule element through its converter. It reports the type
 * "lock" and reads vendor, address and node id as strings from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = LockModule.LOCK_MODULE)
@Convert(value = ModuleElementConverter.LockModuleConverter.class)
public class LockModule extends AutomationModule
{

	public final static String LOCK_MODULE = "LockModule";
	public static final String LOCK_MODULE_TYPE = "lock";	
	
	public LockModule(Map<String, String> attributes, Command comm) {
		super(attributes, comm);
	}

	public String getModuleType()
	{
		return LOCK_MODULE_TYPE;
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
