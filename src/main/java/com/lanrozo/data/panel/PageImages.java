/*
 * Wraps a PageImages element's BackgroundImage children in one list, which stays null when there
 * are none; the getter returns that null as is.
 */
package com.lanrozo.data.panel;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "PageImages")
public class PageImages 
{
	@ElementList(entry = "BackgroundImage", inline = true, required = false)
	protected List<BackgroundImage> backgroundImage;

	public List<BackgroundImage> getBackgroundImage()
	{
		return this.backgroundImage;
	}
	
	public void setBackgroundImage(List<BackgroundImage> value)
	{
		this.backgroundImage = value;
	}
}
