/*
 * Models one page of a panel as read from a Page XML element: a grid size, gesture and motion
 * switches, an entrance value, a home flag, optional background images and a list of page
 * elements. The element list is a union, so each child tag such as Button, Link or a module tag is
 * built as its own class while all share the PageElement type. The owning panel is not read from
 * XML and has to be attached with setParentPanel. setVariable overwrites the page's own attributes
 * from bound variables before handing the variable to BaseElement.
 */
package com.lanrozo.data.panel;

import com.lanrozo.data.panel.modules.AlarmKeypadModule;
import com.lanrozo.data.panel.modules.BlindModule;
import com.lanrozo.data.panel.modules.Camera320Module;
import com.lanrozo.data.panel.modules.Camera640Module;
import com.lanrozo.data.panel.modules.ClockModule;
import com.lanrozo.data.panel.modules.DrapeModule;
import com.lanrozo.data.panel.modules.HBlindModule;
import com.lanrozo.data.panel.modules.HDimmerModule;
import com.lanrozo.data.panel.modules.HDrapeModule;
import com.lanrozo.data.panel.modules.HShadeModule;
import com.lanrozo.data.panel.modules.IntegraModule;
import com.lanrozo.data.panel.modules.KeypadButtonModule;
import com.lanrozo.data.panel.modules.LockModule;
import com.lanrozo.data.panel.modules.SceneModule;
import com.lanrozo.data.panel.modules.ShadeModule;
import com.lanrozo.data.panel.modules.SwitchModule;
import com.lanrozo.data.panel.modules.ThermostatModule;
import com.lanrozo.data.panel.modules.VDimmerModule;
import com.lanrozo.data.panel.modules.WeatherModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

@Element(name = "Page")
public class Page extends BaseElement 
{

	public static final String PAGE_PAGE_IMAGES = "PageImages";
	public static final String PAGE_ENABLE_GESTURES = "enable_gestures";
	public static final String PAGE_ENABLE_MOTIONS = "enable_motions";
	public static final String PAGE_ENTRANCE = "entrance";
	public static final String PAGE_IS_HOME = "is_home";
	public static final String PAGE_NUMBER_OF_COLUMNS = "number_of_columns";
	public static final String PAGE_NUMBER_OF_ROWS = "number_of_rows";

	/**
	 * Each entry ties one XML tag to the class built for it, so a new element or module class
	 * needs its own entry here to be read as part of a page. The field may stay null when the page
	 * has no elements, which getPageElements guards against.
	 */
	@ElementListUnion(
		{
			@ElementList(entry = "Button", inline = true, type = Button.class, required = false),
			@ElementList(entry = "Label", inline = true, type = Label.class, required = false),
			@ElementList(entry = Link.LINK, inline = true, type = Link.class, required = false),
			@ElementList(entry = "Drawer", inline = true, type = Drawer.class, required = false),
			@ElementList(entry = "URL", inline = true, type = UrlElement.class, required = false),
			@ElementList(entry = "VolumeFeedback", inline = true, type = VolumeFeedback.class, required = false),
			@ElementList(entry = "TextFeedback", inline = true, type = TextFeedback.class, required = false),
			@ElementList(entry = NavigationElement.NAVIGATION_ELEMENT, inline = true, type = NavigationElement.class, required = false),
			@ElementList(entry = LaunchElement.LAUNCH_ELEMENT, inline = true, type = LaunchElement.class, required = false),
			@ElementList(entry = "DimmerHorizontalModule", inline = true, type = HDimmerModule.class, required = false),
			@ElementList(entry = "DimmerVerticalModule", inline = true, type = VDimmerModule.class, required = false),
			@ElementList(entry = "SwitchModule", inline = true, type = SwitchModule.class, required = false),
			@ElementList(entry = "SceneModule", inline = true, type = SceneModule.class, required = false),
			@ElementList(entry = "LockModule", inline = true, type = LockModule.class, required = false),
			@ElementList(entry = "ThermostatModule", inline = true, type = ThermostatModule.class, required = false),
			@ElementList(entry = "KeypadButtonModule", inline = true, type = KeypadButtonModule.class, required = false),
			@ElementList(entry = "AlarmKeypadModule", inline = true, type = AlarmKeypadModule.class, required = false),
			@ElementList(entry = "ShadeModule", inline = true, type = ShadeModule.class, required = false),
			@ElementList(entry = "HShadeModule", inline = true, type = HShadeModule.class, required = false),
			@ElementList(entry = "BlindModule", inline = true, type = BlindModule.class, required = false),
			@ElementList(entry = "HBlindModule", inline = true, type = HBlindModule.class, required = false),
			@ElementList(entry = "DrapeModule", inline = true, type = DrapeModule.class, required = false),
			@ElementList(entry = "HDrapeModule", inline = true, type = HDrapeModule.class, required = false),
			@ElementList(entry = "WeatherModule", inline = true, type = WeatherModule.class, required = false),
			@ElementList(entry = "ClockModule", inline = true, type = ClockModule.class, required = false),
			@ElementList(entry = "Camera640Module", inline = true, type = Camera640Module.class, required = false),
			@ElementList(entry = "Camera320Module", inline = true, type = Camera320Module.class, required = false),
			@ElementList(entry = "IntegraModule", inline = true, type = IntegraModule.class, required = false)
		}
	)
	protected List<PageElement> pageElements;

	/**
	 * Optional; stays null when the page has no PageImages child, and the getter passes that null
	 * on.
	 */
	@Element(name = PAGE_PAGE_IMAGES, required = false)
	protected PageImages pageImages;

	@Attribute(name=PAGE_ENABLE_GESTURES, required = true)
	protected boolean enableGestures;

	@Attribute(name=PAGE_ENABLE_MOTIONS, required = true)
	protected boolean enableMotions;

	@Attribute(name=PAGE_ENTRANCE, required = true)
	protected String entrance;

	/**
	 * Pages.getHomePageIndex returns the first page whose flag is set.
	 */
	@Attribute(name=PAGE_IS_HOME, required = true)
	protected boolean isHome;

	@Attribute(name=PAGE_NUMBER_OF_COLUMNS, required = true)
	protected int numberOfColumns;

	@Attribute(name=PAGE_NUMBER_OF_ROWS, required = true)
	protected int numberOfRows;

	/**
	 * Not annotated, so it is not filled from XML; it stays null until setParentPanel is called.
	 */
	private Panel parent;

	public boolean pageHasConductor = false;

	/**
	 * Returns an empty, unmodifiable list instead of null when no elements were read, so callers
	 * can loop without a null check but must not add to it in that case.
	 */
	public List<PageElement> getPageElements()
	{
		return (this.pageElements == null) ? Collections.<PageElement>emptyList() : this.pageElements;
	}

	public PageImages getPageImages()
	{
		return this.pageImages;
	}

	public void setPageImages(PageImages value)
	{
		this.pageImages = value;
	}

	public boolean getEnableGestures()
	{
		return this.enableGestures;
	}

	public void setEnableGestures(boolean value)
	{
		this.enableGestures = value;
	}

	public boolean getEnableMotions()
	{
		return this.enableMotions;
	}

	public void setEnableMotions(boolean value)
	{
		this.enableMotions = value;
	}

	public String getEntrance()
	{
		return this.entrance;
	}

	public void setEntrance(String value)
	{
		this.entrance = value;
	}

	public boolean getIsHome()
	{
		return this.isHome;
	}

	public void setIsHome(boolean value)
	{
		this.isHome = value;
	}

	public int getNumberOfColumns()
	{
		return this.numberOfColumns;
	}

	public void setNumberOfColumns(int value)
	{
		this.numberOfColumns = value;
	}

	public int getNumberOfRows()
	{
		return this.numberOfRows;
	}

	public void setNumberOfRows(int value)
	{
		this.numberOfRows = value;
	}

	public Panel getParentPanel()
	{
		return parent;
	}

	public void setParentPanel(Panel parentPanel)
	{
		parent = parentPanel;
	}

	/**
	 * For each variable bound on this page whose value equals varName, the variable's name picks
	 * which attribute receives varValue, and that name is added to the result. Flags go through
	 * Boolean.parseBoolean, so anything but "true" in any case becomes false; the column and row
	 * counts go through Integer.parseInt, which throws NumberFormatException on text such as "4a"
	 * and stops the update part way.
	 */
	@Override
	public List<String> setVariable(String varName, String varValue)
	{
		List<String> fieldNames = new ArrayList<String>();
		
		for (Variable variable : getVariables()) 
		{
			String objVarField = variable.getName();
			String objVarName = variable.getValue();
			
			// When the variable's name is none of the six below, nothing changes here and nothing
			// is added, though BaseElement still gets the variable afterwards.
			if (objVarName.equals(varName))
			{
				if (objVarField.equals(Page.PAGE_ENABLE_GESTURES))
				{
					this.setEnableGestures(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}
				
				else if (objVarField.equals(Page.PAGE_ENABLE_MOTIONS))
				{
					this.setEnableMotions(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}

				else if (objVarField.equals(Page.PAGE_ENTRANCE))
				{
					this.setEntrance(varValue);
					fieldNames.add(objVarField);
				}

				else if (objVarField.equals(Page.PAGE_IS_HOME))
				{
					this.setIsHome(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}

				else if (objVarField.equals(Page.PAGE_NUMBER_OF_COLUMNS))
				{
					this.setNumberOfColumns(Integer.parseInt(varValue));
					fieldNames.add(objVarField);
				}
				else if (objVarField.equals(Page.PAGE_NUMBER_OF_ROWS))
				{
					this.setNumberOfRows(Integer.parseInt(varValue));
					fieldNames.add(objVarField);
				}				
					
			}
		}
	
		// Base fields are set after this page's own, and their names follow in the returned list.
		fieldNames.addAll(super.setVariable(varName, varValue));
		
		return fieldNames;
	}
}
