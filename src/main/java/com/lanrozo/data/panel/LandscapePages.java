/*
 * Pages subclass bound to the LandscapePages XML element, adding nothing.
 */
package com.lanrozo.data.panel;

import org.simpleframework.xml.Element;

@Element(name = "LandscapePages")
public class LandscapePages extends Pages {
}
