package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Background image of a page. imageId and imageName are required in the XML, while zorder is
 * optional.
 */
@Element(name = "BackgroundImage")
public class BackgroundImage extends PageElement {
	public static final String BACKGROUND_IMAGE_ZORDER = "zorder";
	public static final String BACKGROUND_IMAGE_IMAGE_ID = "imageId";
	public static final String BACKGROUND_IMAGE_IMAGE_NAME = "imageName";

	@Attribute(name = BACKGROUND_IMAGE_IMAGE_ID, required = true)
	protected Long imageId;
	@Attribute(name = BACKGROUND_IMAGE_IMAGE_NAME, required = true)
	protected String imageName;
	@Attribute(name = BACKGROUND_IMAGE_ZORDER, required = false)
	protected Integer zorder;

	/**
	 * Gets the value of the imageId property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Long }
	 *
	 */
	public long getImageId() {
		// Unboxes imageId. The attribute is required, so deserialization fails rather than leave
		// it null.
		return imageId;
	}

	/**
	 * Sets the value of the imageId property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link Long }
	 */
	public void setImageId(final long value) {
		this.imageId = value;
	}

	/**
	 * Gets the value of the imageName property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getImageName() {
		return imageName;
	}

	/**
	 * Sets the value of the imageName property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 */
	public void setImageName(final String value) {
		this.imageName = value;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 */
	@Override
	public void setName(final String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the zorder property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Integer }
	 *
	 */
	public int getZorder() {
		// zorder is optional in the XML. If it was never set, the int default of 0 is returned.
		return zorder == null ? 0 : zorder;
	}

	/**
	 * Sets the value of the zorder property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link Integer }
	 */
	public void setZorder(final int value) {
		this.zorder = value;
	}

	/**
	 * Handles only imageId, imageName and zorder, and passes name and id to the base class. A
	 * non-numeric imageId or zorder throws NumberFormatException, and fields changed earlier in
	 * the loop keep their new values.
	 */
	@Override
	public List<String> setVariable(final String varName, final String varValue) {
		final List<String> fieldNames = new ArrayList<>();

		for(final Variable variable : getVariables()) {
			final String objVarField = variable.getName();
			final String objVarName = variable.getValue();

			if (objVarName.equals(varName)) {
				if (objVarField.equals(BackgroundImage.BACKGROUND_IMAGE_IMAGE_ID)) {
					setImageId(Long.parseLong(varValue));
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(BackgroundImage.BACKGROUND_IMAGE_IMAGE_NAME)) {
					setImageName(varValue);
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(BackgroundImage.BACKGROUND_IMAGE_ZORDER)) {
					setZorder(Integer.parseInt(varValue));
					fieldNames.add(objVarField);
				}

			}
		}
		
		// Set variables in base element
		fieldNames.addAll(super.setVariable(varName, varValue));

		return fieldNames;
	}
}
