/*
 * Holds the AutoEnter elements read inline from an Entrances element; getAutoEnter creates the
 * list on first use, so it never returns null.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "Entrances")
public class Entrances {
	
	@ElementList(entry="AutoEnter", inline=true, required=false)
	protected List<AutoEnter> autoEnter;

	public List<AutoEnter> getAutoEnter() {
		if (autoEnter == null) {
			autoEnter = new ArrayList<>();
		}
		return this.autoEnter;
	}
}
