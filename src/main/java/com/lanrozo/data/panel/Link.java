/*
 * Describes a link that targets a page by panel name, page type and page number, and carries
 * executables read from Command, Delay, Message, WakeOnLan and SetVariable elements. That list is
 * wrapped in an ExecutableCommands object, which answers the command length, command presence and
 * device queries. setVariable updates the target fields, resolving a page name to an index by
 * loading the target panel, then passes the variable on to the executables and to ImageElement.
 */
package com.lanrozo.data.panel;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.data.devices.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

/**Represents a link button to switch pages.
 */
@Element(name = Link.LINK)
public class Link extends ImageElement implements HasExecutableCommands, InteractsWithDevice, CanBeDisabled
{

	public static final String LINK = "Link";
	public static final String LINK_PAGE_NAME = "pageName";
	public static final String LINK_PANEL_NAME = "panelName";
	public static final String LINK_PAGE_TYPE = "pageType";
	public static final String LINK_PAGE_NUMBER = "pageNumber";

	@Attribute(name=LINK_PAGE_NUMBER, required = true)
	protected int pageNumber;

	@Attribute(name=LINK_PAGE_TYPE, required = true)
	protected String pageType;

	@Attribute(name=LINK_PANEL_NAME, required = true)
	protected String panelName;

	/**
	 * Assigned only in the constructor, so every command query below reads the same wrapped list.
	 */
	private ExecutableCommands execCommands;

	/**
	 * Used when no commands are given; null is passed on to ExecutableCommands.
	 */
	public Link()
	{
		this(null);
	}

	/**
	 * The union annotation here matches the one on getExecutableCommands, which lets Simple XML
	 * pass the parsed executables in through this constructor.
	 */
	public Link(@ElementListUnion({
			@ElementList(entry = "Command", inline = true, type = Command.class, required = false),
			@ElementList(entry = "Delay", inline = true, type = Delay.class, required = false),
			@ElementList(entry = "Message", inline = true, type = Message.class, required = false),
			@ElementList(entry = "WakeOnLan", inline = true, type = WakeOnLan.class, required = false),
			@ElementList(entry = "SetVariable", inline = true, type = SetVariable.class, required = false)}) List<Executable> commands)
	{
		this.execCommands = (new ExecutableCommands()).setExecutableCommands(commands);
	}

	@Override
	@ElementListUnion({
		@ElementList(entry = "Command", inline = true, type = Command.class, required = false),
		@ElementList(entry = "Delay", inline = true, type = Delay.class, required = false),
		@ElementList(entry = "Message", inline = true, type = Message.class, required = false),
		@ElementList(entry = "WakeOnLan", inline = true, type = WakeOnLan.class, required = false),
		@ElementList(entry = "SetVariable", inline = true, type = SetVariable.class, required = false)})
	public List<Executable> getExecutableCommands()
	{
		return this.execCommands.getExecutableCommands();
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public void setPageNumber(int value)
	{
		this.pageNumber = value;
	}

	public String getPageType()
	{
		return pageType;
	}

	public void setPageType(String value)
	{
		this.pageType = value;
	}

	public String getPanelName()
	{
		return panelName;
	}

	public void setPanelName(String value)
	{
		this.panelName = value;
	}

	@Override
	public double getCommandLength()
	{
		return this.execCommands.getCommandLength();
	}

	@Override
	public boolean containsCommands()
	{
		return this.execCommands.containsCommands();
	}

	@Override
	public Collection<? extends Device> getDevices() 
	{
		return this.execCommands.getDevices();
	}

	/**
	 * True only when the panel name is "none" in any letter case and the page number is not 0:
	 * "None" with page 2 gives true, while "None" with page 0 gives false.
	 */
	@Override
	public boolean shouldDisable() 
	{
		return (getPanelName().equalsIgnoreCase("none") && (getPageNumber() != 0));
	}

	@Override
	public List<String> setVariable(String varName, String varValue)
	{
		List<String> fieldNames = new ArrayList<String>();

		for (Variable variable : getVariables()) 
		{
			String objVarField = variable.getName();
			String objVarName = variable.getValue();

			if (objVarName.equals(varName))
			{
				if (objVarField.equals(Link.LINK_PAGE_NUMBER))
				{
					this.setPageNumber(Integer.parseInt(varValue));
					fieldNames.add(objVarField);
				}
				else if (objVarField.equals(Link.LINK_PAGE_NAME))
				{
					// Loads the panel named by the current panelName from a file such as
					// "panel3.xml" for id "3". A panelName binding only affects this lookup if its
					// variable came earlier in the loop.
					String panelId = InitApplication.getPanelId(this.getPanelName());
					String panelFile = "panel" + panelId+".xml";
					Panel panel = (Panel) GlobalApplication.dataManager.getDataObjectModelById(panelId, Panel.class, panelFile);

					if ((panel.getPortraitPages().getPage() != null) && (panel.getPortraitPages().getPage().size() != 0))
					{
						int count = 0;
						for (Page page : panel.getPortraitPages().getPage())
						{
							if (page.getName().equals(varValue))
							{
								this.setPageNumber(count);
								fieldNames.add(objVarField);
							}
							count++;
						}
					}

					// Landscape pages are scanned after portrait ones, so a landscape match
					// overrides a portrait index; within each list the last page with that name
					// wins, and each match adds the field name again.
					if ((panel.getLandscapePages().getPage() != null) && (panel.getLandscapePages().getPage().size() != 0))
					{
						int count = 0;

						for (Page page : panel.getLandscapePages().getPage())
						{
							if (page.getName().equals(varValue))
							{
								this.setPageNumber(count);
								fieldNames.add(objVarField);
							}
							count++;
						}
					}

					// Added even when no page matched, in which case the page number keeps its old
					// value.
					fieldNames.add(objVarField);
				}
				else if (objVarField.equals(Link.LINK_PAGE_TYPE))
				{
					this.setPageType(varValue);
					fieldNames.add(objVarField);
				}
				else if (objVarField.equals(Link.LINK_PANEL_NAME))
				{
					this.setPanelName(varValue);
					fieldNames.add(objVarField);
				}
			}
		}

		// The executables get the same variable before ImageElement does, and their changed field
		// names follow this link's own.
		fieldNames.addAll(this.setVariablesForExecutableCommands(getExecutableCommands(), varName, varValue));
		fieldNames.addAll(super.setVariable(varName, varValue));

		return fieldNames;
	}

}
