package com.lanrozo.data.panel;

import com.lanrozo.datamanager.DataObjectModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps the Panel XML element. It serves as a DataObjectModel whose category id is the element id.
 * The DataObjectModel home and hidden flags are fixed at false.
 */
@Root(name = "Panel")
public class Panel extends BaseElement implements DataObjectModel
{

	public static final String PANEL_LANDSCAPE_PAGES = "LandscapePages";
	public static final String PANEL_PORTRAIT_PAGES = "PortraitPages";
	public static final String PANEL_ENTRANCES = "Entrances";
	public static final String PANEL_GESTURES = "Gestures";
	public static final String PANEL_SWIPE_DISABLED = "swipeDisabled";
	public static final String PANEL_HIDDEN = "hidden";
	public static final String PANEL_HOME = "home";

	@Element(name = "PortraitPages", required = true)
	protected PortraitPages portraitPages;

	@Element(name = "LandscapePages", required = true)
	protected LandscapePages landscapePages;

	@Element(name = "Gestures", required = true)
	protected Gestures gestures;

	@Element(name = "Entrances", required = true)
	protected Entrances entrances;

	@Attribute(name = "hidden", required = true)
	protected boolean hidden;

	@Attribute(name = "swipeDisabled", required = false)
	protected boolean swipeDisabled;

	@Attribute(name = "home", required = true)
	protected boolean home;

	/**
	 * Gets the value of the portraitPages property.
	 *
	 * @return possible object is {@link PortraitPages }
	 */
	public PortraitPages getPortraitPages() {
		return portraitPages;
	}

	/**
	 * Sets the value of the portraitPages property.
	 *
	 * @param value allowed object is {@link PortraitPages }
	 */
	public void setPortraitPages(PortraitPages value) {
		this.portraitPages = value;
	}

	/**
	 * Gets the value of the landscapePages property.
	 *
	 * @return possible object is {@link LandscapePages }
	 */
	public LandscapePages getLandscapePages() {
		return landscapePages;
	}

	/**
	 * Sets the value of the landscapePages property.
	 *
	 * @param value allowed object is {@link LandscapePages }
	 */
	public void setLandscapePages(LandscapePages value) {
		this.landscapePages = value;
	}

	/**
	 * Gets the value of the gestures property.
	 *
	 * @return possible object is {@link Gestures }
	 */
	public Gestures getGestures() {
		return gestures;
	}

	/**
	 * Sets the value of the gestures property.
	 *
	 * @param value allowed object is {@link Gestures }
	 */
	public void setGestures(Gestures value) {
		this.gestures = value;
	}

	/**
	 * Gets the value of the entrances property.
	 *
	 * @return possible object is {@link Entrances }
	 */
	public Entrances getEntrances() {
		return entrances;
	}

	/**
	 * Sets the value of the entrances property.
	 *
	 * @param value allowed object is {@link Entrances }
	 */
	public void setEntrances(Entrances value) {
		this.entrances = value;
	}

	/**
	 * Gets the value of the hidden property.
	 */
	public boolean getHidden() {
		return hidden;
	}

	/**
	 * Gets the value of the swipeDisabled property.
	 */
	public boolean getSwipeDisabled() {
		return swipeDisabled;
	}
	
	/**
	 * Sets the value of the SwipeDisabled property.
	 *
	 * @param swipeDisabled allowed value is boolean
	 */
	public void setSwipeDisabled(boolean swipeDisabled) {
		this.swipeDisabled = swipeDisabled;
	}

	/**
	 * Sets the value of the hidden property.
	 *
	 * @param value allowed object is {@link boolean }
	 */
	public void setHidden(boolean value) {
		this.hidden = value;
	}

	/**
	 * Gets the value of the home property.
	 */
	public boolean getHome() {
		return home;
	}

	/**
	 * Sets the value of the home property.
	 *
	 * @param value allowed object is {@link boolean }
	 */
	public void setHome(boolean value) {
		this.home = value;
	}

	// DataObjectModel methods
	@Override
	public String getCategoryId() {
		// The category id is the panel id converted to text with String.valueOf.
		return String.valueOf(getId());
	}

	/*
	 * Not applicable
	 */
	@Override
	public String getCategoryName() {
		return null;
	}

	/*
	 * Not applicable
	 */
	@Override
	public boolean isHome() {
		// This always returns false, even when the home attribute is true. Read the attribute
		// through getHome.
		return false;
	}

	/*
	 * Not applicable
	 */
	@Override
	public boolean isHidden() {
		// This always returns false, even when the hidden attribute is true. Read the attribute
		// through getHidden.
		return false;
	}
	// end DataObjectModel methods

	public Collection<PageElement> getPageElements(Class<? extends PageElement> clazz)
	{
		// The portrait result is appended to in place, so it must be modifiable. Portrait elements
		// come before landscape ones.
		Collection<PageElement> elements = this.getPortraitPages().getPageElements(clazz);
		elements.addAll(this.getLandscapePages().getPageElements(clazz));

		return elements;
	}

	/**
	 * Applies varName to this panel's bound fields, then to each auto-enter entry, each gesture
	 * and the base element, in that order. Returns the names of every field changed, and the same
	 * name can appear more than once.
	 */
	@Override
	public List<String> setVariable(String varName, String varValue) 
	{
		List<String> fieldNames = new ArrayList<String>();
		Iterator<?> iterator = this.getVariables().iterator();

		while(iterator.hasNext()) 
		{
			Variable obj = (Variable) iterator.next();
			String objVarField = obj.getName();
			String objVarName = obj.getValue();

			// A Variable's value holds the variable name it is bound to, and its name holds the
			// target field.
			if(objVarName.equals(varName))
			{
				if(objVarField.equals(PANEL_HIDDEN)) 
				{
					// parseBoolean yields true only for "true" in any letter case. Any other text,
					// or null, yields false.
					this.setHidden(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}

				else if(objVarField.equals(PANEL_HOME))
				{
					this.setHome(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}

				else if(objVarField.equals(PANEL_SWIPE_DISABLED))
				{
					this.setSwipeDisabled(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}
			}
		}

		iterator = this.getEntrances().getAutoEnter().iterator();

		while(iterator.hasNext()) 
		{
			AutoEnter obj = (AutoEnter) iterator.next();
			fieldNames.addAll(obj.setVariable(varName, varValue));
		}
		
		iterator = this.getGestures().getGesture().iterator();

		while(iterator.hasNext()) 
		{
			Gesture obj = (Gesture) iterator.next();
			fieldNames.addAll(obj.setVariable(varName, varValue));
		}

		fieldNames.addAll(super.setVariable(varName,  varValue));
		
		return fieldNames;
	}

	/**
	 * Takes a zero-based index. With three pages, 0 returns the first and 3 returns null. A
	 * negative index also returns null.
	 */
	public Page getPortraitPage(int pageNumber)
	{
		Page page = null;
		Iterator<Page> iterator = this.getPortraitPages().getPage().iterator();
		int count = 0;
		
		while(iterator.hasNext())
		{
			page = iterator.next();

			if(pageNumber == count)
			{
				return page;
			}

			count++;
		}

		return null;
	}

	/**
	 * Same zero-based lookup as getPortraitPage, applied to the landscape pages.
	 */
	public Page getLandscapePage(int pageNumber)
	{
		Page page = null;
		Iterator<Page> iterator = this.getLandscapePages().getPage().iterator();
		int count = 0;
		
		while(iterator.hasNext())
		{
			page = iterator.next();

			if(pageNumber == count)
			{
				return page;
			}

			count++;
		}

		return null;
	}
}
