/*
 * Describes a scene tile stored as a SceneModule element through its converter. It reports the
 * type "scene" and reads vendor, address and node id as strings from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = SceneModule.SCENE_MODULE)
@Convert(ModuleElementConverter.SceneModuleConverter.class)
public class SceneModule extends  AutomationModule
{
	public final static String SCENE_MODULE = "SceneModule";
	public static final String SCENE_MODULE_TYPE = "scene";

	public SceneModule(Map<String, String> attributes, Command comm) {
		super(attributes, comm);
	}

	public String getModuleType()
	{
		return SCENE_MODULE_TYPE;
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
