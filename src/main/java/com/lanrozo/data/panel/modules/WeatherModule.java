/*
 * Describes a weather tile stored as a WeatherModule element through its converter. It extends
 * ModuleElement directly rather than AutomationModule, reports the type "weather" and empty id and
 * root, and reads vendor, address and node id from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = WeatherModule.WEATHER_MODULE)
@Convert(value = ModuleElementConverter.WeatherModuleConverter.class)
public class WeatherModule extends ModuleElement 
{
	public final static String WEATHER_MODULE = "WeatherModule";	
	public final static String WEATHER_MODULE_TYPE = "weather";

	public WeatherModule(Map<String, String> attributes, Command c) {
		super(attributes, c);
	}

	@Override
	public String getModuleType()
	{
		return WEATHER_MODULE_TYPE;
	}

	@Override
	public String getModuleId() {
		return "";
	}

	@Override
	public String getModuleRoot() {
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
	 * Does nothing, so getModuleId always stays an empty string.
	 */
	@Override
	public void setModuleId() {
	}
}
