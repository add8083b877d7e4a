package com.lanrozo.data.panel;

import com.lanrozo.datamanager.DataObjectModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root holding Panel entries inline. When there are no entries, the field stays null until
 * getPanel is called.
 */
@Root(name = "Panels")
public class Panels implements DataObjectModel
{
	@ElementList(entry = "Panel", inline = true, required = false)
	protected List<Panel> panel;

	/**
	 * Gets the value of the panel property.
	 * <p>
	 * This accessor method returns a reference to the live list.
	 */
	public List<Panel> getPanel() {
		// The list is created on first access and kept, so the result is never null.
		if (panel == null) {
			panel = new ArrayList<Panel>();
		}
		return this.panel;
	}

	// DataObjectModel methods
	/*
	 * Not applicable
	 */
	@Override
	public String getCategoryId() {
		// Panels has no category of its own.
		return null;
	}
	
	/*
	 * Not applicable
	 */
	@Override
	public String getCategoryName() {
		return null;
	}

	/*
	 * Not applicable
	 */
	@Override
	public boolean isHome() {
		return false;
	}

	/*
	 * Not applicable
	 */
	@Override
	public boolean isHidden() {
		return false;
	}
	// end DataObjectModel methods
}
