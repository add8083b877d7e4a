package com.lanrozo.data.panel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * One volume feedback code. Its id is what VolumeFeedback uses to look up the matching
 * DeviceFeedback.
 */
@Element(name = "VolumeFeedbackCode")
public class VolumeFeedbackCode
{
	@Attribute(name = "id", required = true)
	protected long id;

	@Attribute(name = "name", required = true)
	protected String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
