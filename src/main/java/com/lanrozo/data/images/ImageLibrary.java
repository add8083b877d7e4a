/*
 * Maps one ImageLibrary XML entry: seven required attributes describing the library, followed by
 * its Image entries written inline without a wrapper element. The image list is created on first
 * access, so getImage never returns null.
 */
package com.lanrozo.data.images;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "ImageLibrary")
public class ImageLibrary {

	@Attribute(name = "id", required = true)
	protected Long id;
	
	@Attribute(name = "name", required = true)
	protected String name;
	
	@Attribute(name = "owner", required = true)
	protected String owner;
	
	@Attribute(name = "description", required = true)
	protected String description;
	
	/**
	 * shared and user_defined are primitive booleans marked required, so reading fails when either
	 * attribute is missing instead of defaulting to false.
	 */
	@Attribute(name = "shared", required = true)
	protected boolean shared;
	
	@Attribute(name = "theme", required = true)
	protected String theme;
	
	@Attribute(name = "user_defined", required = true)
	protected boolean userDefined;
	
	@ElementList(entry = "Image", inline = true, required = false)
	protected List<Image> image;

	
	/**
	 * The new list is stored in the field, so entries added to the returned list stay with this
	 * library and later calls return the same list.
	 */
	public List<Image> getImage() {
		if (image == null) {
			image = new ArrayList<Image>();
		}
		return this.image;
	}


	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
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


	public String getOwner() {
		return owner;
	}


	public void setOwner(String value) {
		this.owner = value;
	}


	public boolean isShared() {
		return shared;
	}


	public void setShared(boolean value) {
		this.shared = value;
	}


	public String getTheme() {
		return theme;
	}


	public void setTheme(String value) {
		this.theme = value;
	}


	public boolean isUserDefined() {
		return userDefined;
	}


	public void setUserDefined(boolean value) {
		this.userDefined = value;
	}

}
