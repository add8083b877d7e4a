/*
 * Describes a keypad button tile stored as a KeypadButtonModule element through its converter. It
 * reports the type "keypadbutton" and reads vendor, address and node id as strings from the
 * inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = KeypadButtonModule.KEYPAD_BUTTON_MODULE)
@Convert(value = ModuleElementConverter.KeypadButtonModuleConverter.class)
public class KeypadButtonModule extends AutomationModule
{
	public final static String KEYPAD_BUTTON_MODULE = "KeypadButtonModule";
	public static final String KEYPAD_BUTTON_MODULE_TYPE = "keypadbutton";	

	public KeypadButtonModule(Map<String, String> attributes, Command comm) {
		super(attributes, comm);
	}

	public String getModuleType()
	{
		return KEYPAD_BUTTON_MODULE_TYPE;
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
