package com.lanrozo.data.metadata;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * How a device shows up in discovery: name is a regular expression found in discovered names.
 */
@Root(name = "DiscoveryMetaData")
public class DiscoveryMetadata {

	@Attribute(name = "name", required = false)
	protected String name;

	public String getName() {
		return name;
	}
}
