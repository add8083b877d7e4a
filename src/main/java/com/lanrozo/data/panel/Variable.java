package com.lanrozo.data.panel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

/**
 * Binds a field of its element to a variable: the name attribute is the field, the element text
 * is the variable name.
 */
@Element(name = "Variable")
public class Variable
{
	@Attribute(name = "name", required = false)
	protected String name;

	@Text(required = false)
	protected String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
