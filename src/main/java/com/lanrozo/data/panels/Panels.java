/*
 * Root XML model holding the inline, optional list of Panel entries; as a DataObjectModel with a
 * null category id, DataManager caches it under its plain class name.
 */
package com.lanrozo.data.panels;

import com.lanrozo.datamanager.DataObjectModel;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Panels")
public class Panels implements DataObjectModel {
	
	@ElementList(entry = "Panel", inline = true, required = false)
	protected List<Panel> panels;

	/**
	 * Gets the value of the panel property.
	 * 
	 */
	public List<Panel> getPanel() {
		// Absent entries leave the field null, so an empty list is returned instead.
		return panels != null ? panels : Collections.<Panel>emptyList();
	}

	@Override
	public String getCategoryId() {
		return null;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isHome() {
		return false;
	}

	@Override
	public String getCategoryName() {
		return null;
	}
}
