package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Drawer element of a page. Every attribute is required in the XML, so a deserialized drawer has
 * them all.
 */
@Element(name = "Drawer")
public class Drawer extends PageElement {
	public static final String DRAWER = "Drawer";
	public static final String DRAWER_INITIALLY_OPEN = "initiallyOpen";
	public static final String DRAWER_PAGE_NUMBER = "pageNumber";
	public static final String DRAWER_PAGE_TYPE = "pageType";
	public static final String DRAWER_PANEL_NAME = "panelName";
	public static final String DRAWER_PERCENTAGE = "percentage";
	public static final String DRAWER_PINNED = "pinned";
	public static final String DRAWER_POSITION = "position";

	@Attribute(name = DRAWER_INITIALLY_OPEN, required = true)
	protected boolean initiallyOpen;
	@Attribute(name = DRAWER_PAGE_NUMBER, required = true)
	protected Integer pageNumber;
	@Attribute(name = DRAWER_PAGE_TYPE, required = true)
	protected String pageType;
	@Attribute(name = DRAWER_PANEL_NAME, required = true)
	protected String panelName;
	@Attribute(name = DRAWER_PERCENTAGE, required = true)
	protected double percentage;
	@Attribute(name = DRAWER_PINNED, required = true)
	protected boolean pinned;
	@Attribute(name = DRAWER_POSITION, required = true)
	protected String position;

	/**
	 * Gets the value of the pageNumber property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Integer }
	 *
	 */
	public int getPageNumber() {
		// An instance built without deserialization or setPageNumber has a null pageNumber, and
		// unboxing it throws NullPointerException.
		return pageNumber;
	}

	/**
	 * Sets the value of the pageNumber property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link Integer }
	 */
	public void setPageNumber(final int value) {
		this.pageNumber = value;
	}

	/**
	 * Gets the value of the pageType property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getPageType() {
		return pageType;
	}

	/**
	 * Sets the value of the pageType property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 */
	public void setPageType(final String value) {
		this.pageType = value;
	}

	/**
	 * Gets the value of the panelName property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getPanelName() {
		return panelName;
	}

	/**
	 * Sets the value of the panelName property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 */
	public void setPanelName(final String value) {
		this.panelName = value;
	}

	/**
	 * Gets the value of the position property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * Sets the value of the position property.
	 *
	 * @param position
	 *     allowed object is
	 *     {@link String }
	 */
	public void setPosition(final String position) {
		this.position = position;
	}

	/**
	 * Gets the value of the pinned property.
	 *
	 */
	public boolean getPinned() {
		return pinned;
	}

	/**
	 * Sets the value of the pinned property.
	 *
	 * @param pinned
	 *     allowed object is
	 *     {@link Boolean }
	 */
	public void setPinned(final boolean pinned) {
		this.pinned = pinned;
	}

	/**
	 * Gets the value of the initiallyOpen property.
	 *
	 */
	public boolean getInitiallyOpen() {
		return initiallyOpen;
	}

	/**
	 * Sets the value of the initiallyOpen property.
	 *
	 * @param initiallyOpen
	 *     allowed object is
	 *     {@link Boolean }
	 */
	public void setInitiallyOpen(final boolean initiallyOpen) {
		this.initiallyOpen = initiallyOpen;
	}

	/**
	 * Gets the value of the percentage property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Double }
	 *
	 */
	public double getPercentage() {
		return percentage;
	}

	/**
	 * Sets the value of the percentage property.
	 *
	 * @param percentage
	 *     allowed object is
	 *     {@link Double }
	 */
	public void setPercentage(final double percentage) {
		this.percentage = percentage;
	}

	/**
	 * Handles the seven drawer fields, then name and id in the base class, and returns each
	 * changed field name. The string fields take varValue exactly as given, null included.
	 */
	@Override
	public List<String> setVariable(final String varName, final String varValue) {
		final List<String> fieldNames = new ArrayList<>();

		for(final Variable variable : getVariables()) {
			final String objVarField = variable.getName();
			final String objVarName = variable.getValue();

			if (objVarName.equals(varName)) {
				if (objVarField.equals(Drawer.DRAWER_PAGE_NUMBER)) {
					// Non-numeric text for pageNumber or percentage throws NumberFormatException,
					// and fields set earlier in the loop stay changed.
					setPageNumber(Integer.parseInt(varValue));
					fieldNames.add(objVarField);
					// Each field name matches at most one branch, so continue only skips the
					// remaining comparisons.
					continue;
				}
				if (objVarField.equals(Drawer.DRAWER_PAGE_TYPE)) {
					setPageType(varValue);
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(Drawer.DRAWER_PANEL_NAME)) {
					setPanelName(varValue);
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(Drawer.DRAWER_POSITION)) {
					setPosition(varValue);
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(Drawer.DRAWER_PINNED)) {
					// Any text other than true, ignoring case, sets false.
					setPinned(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(Drawer.DRAWER_INITIALLY_OPEN)) {
					setInitiallyOpen(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(Drawer.DRAWER_PERCENTAGE)) {
					setPercentage(Double.parseDouble(varValue));
					fieldNames.add(objVarField);
				}

			}
		}

		// Set variables in base element
		fieldNames.addAll(super.setVariable(varName, varValue));

		return fieldNames;
	}
}
