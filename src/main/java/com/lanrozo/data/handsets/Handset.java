/*
 * Maps one Handset XML entry to a bean; reading requires the type, id, name and both screen sizes
 * as attributes, while pinNavigator may be absent.
 */
package com.lanrozo.data.handsets;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "Handset")
public class Handset {

	@Attribute(name = "handsetType", required = true)
    protected String handsetType;
	
	/**
	 * The id is a boxed Long, so compare ids with equals rather than ==.
	 */
	@Attribute(name = "id", required = true)
    protected Long id;
	
	@Attribute(name = "name", required = true)
    protected String name;
	
	/**
	 * Boxed Integer, so a size set to null through the setter reads back as null rather than 0.
	 */
	@Attribute(name = "screenHeight", required = true)
    protected Integer screenHeight;
	
	@Attribute(name = "screenWidth", required = true)
    protected Integer screenWidth;
	
	/**
	 * Primitive boolean, so a missing pinNavigator attribute leaves it false.
	 */
	@Attribute(name = "pinNavigator", required = false)
    protected boolean pinNavigator;

	
	public String getHandsetType() {
		return handsetType;
	}

	public void setHandsetType(String value) {
		this.handsetType = value;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long value) {
		this.id = value;
	}


	public String getName() {
		return name;
	}


	public void setName(String value) {
		this.name = value;
	}


	public Integer getScreenHeight() {
		return screenHeight;
	}


	public void setScreenHeight(Integer value) {
		this.screenHeight = value;
	}


	public Integer getScreenWidth() {
		return screenWidth;
	}


	public void setScreenWidth(Integer value) {
		this.screenWidth = value;
	}
	
	public boolean isPinNavigator() {
		return pinNavigator;
	}


	public void setPinNavigator(boolean value) {
		this.pinNavigator = value;
	}

}
