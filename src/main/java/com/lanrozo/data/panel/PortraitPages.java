/*
 * Reuses the Pages structure under the PortraitPages XML element, adding nothing.
 */
package com.lanrozo.data.panel;

import org.simpleframework.xml.Element;

@Element(name = "PortraitPages")
public class PortraitPages extends Pages
{
}
