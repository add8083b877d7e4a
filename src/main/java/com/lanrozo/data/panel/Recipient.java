/*
 * Builds a Recipient element from its required id and name attributes.
 */
package com.lanrozo.data.panel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "Recipient")
public class Recipient extends BaseElement
{
	/**
	 * Both attributes are bound through constructor parameters when XML is read.
	 */
	public Recipient(
			@Attribute(name = "id", required = true) Long id,
			@Attribute(name = "name", required = true) String name)
	{
		this.id = id;
		this.name = name;
	}
}
