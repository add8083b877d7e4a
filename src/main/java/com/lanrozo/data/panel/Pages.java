/*
 * Holds a list of pages with an optional lastPage number, and offers lookups across those pages.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class Pages 
{
	@ElementList(entry = "Page", inline = true, required = false)
	protected List<Page> page;

	@Attribute(name="lastPage", required = false)
	protected Integer lastPage;

	public List<Page> getPage()
	{
		return (this.page == null) ? Collections.<Page>emptyList() : this.page;
	}

	public Integer getLastPage()
	{
		return this.lastPage;
	}

	public void setLastPage(Integer value)
	{
		this.lastPage = value;
	}

	/**
	 * Collects matches page by page in list order; isInstance also accepts subclasses of the given
	 * type.
	 */
	public Collection<PageElement> getPageElements(Class<? extends PageElement> type)
	{
		List<PageElement> elements = new ArrayList<PageElement>();
		for (Page p : this.getPage())
		{
			for (PageElement pageElement : p.getPageElements())
			{
				if (type.isInstance(pageElement))
				{
					elements.add(pageElement);
				}
			}
		}
		return elements;
	}

	/**
	 * Returns the index of the first page flagged as home; with no home page, or no pages, it
	 * returns 0, the same as when the first page is home.
	 */
	public int getHomePageIndex()
	{
		int i = 0;

		for (Page p : this.getPage())
		{
			if (p.getIsHome())
			{
				return i;
			}
			i++;
		}

		return 0;
	}
}
