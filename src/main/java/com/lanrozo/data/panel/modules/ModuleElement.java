/*
 * Base class for panel tiles that host a module. It holds the Command the tile acts on, a mutable
 * config map that subclasses read vendor, address and node id from, and a corner radius. The
 * constructor takes the cornerRadius attribute out of the map, and getXMLAttributes writes it back
 * with the inherited layout fields.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.modules.RequiresConductor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ModuleElement extends PageElement implements JavascriptModule, RequiresConductor
{
	public static final String MODULE_ELEMENT_CORNER_RADIUS = "cornerRadius";
	private int cornerRadius;
	protected Command command;
	/**
	 * getConfig hands this map out directly, so callers fill and change it in place.
	 */
	protected Map<String, Object> config = new HashMap<String, Object>();
	
	ModuleElement(Map<String, String> attributes, Command c)
	{
		super(attributes);
		command = c;
        // This runs after super has seen the full map, and the remove also strips the key from the
        // caller's map. A missing or non-numeric value such as null or "abc" throws in valueOf and
        // falls back to 20, while "12" gives 12.
        try{cornerRadius = Integer.valueOf(attributes.remove(MODULE_ELEMENT_CORNER_RADIUS));}catch(Exception e){cornerRadius = 20;}
	}
	
	@Override
	public Map<String, Object> getConfig() {
		return config;
	}
	
	public int getCornerRadius()
	{
		return cornerRadius;
	}
	
	public void setCornerRadius(int cornerRadius)
	{
		this.cornerRadius = cornerRadius;
	}

	/**
	 * A new map is built on each call, so a default radius is written back as "20".
	 */
	public Map<String, String> getXMLAttributes() {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(MODULE_ELEMENT_CORNER_RADIUS, String.valueOf(cornerRadius));
		attributes.put("name", name);
		attributes.put("column", String.valueOf(column));
		attributes.put("height", String.valueOf(height));
		attributes.put("row", String.valueOf(row));
		attributes.put("width", String.valueOf(width));
		return attributes;
	}

	public Command getCommand() {
		return this.command;
	}

	public Collection<String> getIgnoredConfigKeys() {
		return new ArrayList<String>();
	}

	public String getAutomationId() {
		return "";
	}

	@Override
	public boolean requiresConductor() {
		return false;
	}

	@Override
	public boolean isConductor(){
		return false;
	}
}
