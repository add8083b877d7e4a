package com.lanrozo.data.panel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * One value rule of a panel's TextFeedbackCode, as in the device's DeviceTextFeedbackValue. The
 * app matches feedback with the device's rules; these are only kept so the panel file round-trips.
 */
@Element(name = "TextFeedbackValue")
public class TextFeedbackValue
{
	@Attribute(name = "name", required = false)
	protected String name;

	@Attribute(name = "target", required = false)
	protected String target;

	@Attribute(name = "replace", required = false)
	protected String replace;
}
