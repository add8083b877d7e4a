package com.lanrozo.data.panel;

import org.simpleframework.xml.Element;

/** this represents an element that is designed for page navigation.
 */

@Element(name = NavigationElement.NAVIGATION_ELEMENT)
public class NavigationElement extends ImageElement
{
	/**
	 * XML tag name, also used as the entry name in Page's element union.
	 */
	public final static String NAVIGATION_ELEMENT = "NavigationElement";
}
