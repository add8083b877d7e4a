package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Maps the URL element. All four attributes are required when reading.
 */
@Element(name = "URL")
public class UrlElement extends PageElement
{
	public static final String URL_ELEMENT_SCALE_TO_FIT = "scaleToFit";
	public static final String URL_ELEMENT_REFRESH_PERIOD = "refreshPeriod";
	public static final String URL_ELEMENT_CORNER_RADIUS = "cornerRadius";
	public static final String URL_ELEMENT_ADDRESS = "address";
	public static final String URL = "URL";

	@Attribute(name = "address", required = true)
	protected String address;

	@Attribute(name = "scaleToFit", required = true)
	protected boolean scaleToFit;

	@Attribute(name = "refreshPeriod", required = true)
	protected double refreshPeriod;

	@Attribute(name = "cornerRadius", required = true)
	protected int cornerRadius;

	/**
	 * Gets the value of the scaleToFit property.
	 */
	public boolean isScaleToFit() {
		return scaleToFit;
	}

	/**
	 * Sets the value of the scaleToFit property.
	 *
	 * @param value allowed object is {@link boolean }
	 */
	public void setScaleToFit(boolean value) {
		this.scaleToFit = value;
	}

	/**
	 * Gets the value of the address property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Sets the value of the address property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setAddress(String value) {
		this.address = value;
	}

	/**
	 * Gets the value of the refreshPeriod property.
	 */
	public double getRefreshPeriod() {
		return refreshPeriod;
	}

	/**
	 * Sets the value of the refreshPeriod property.
	 */
	public void setRefreshPeriod(double value) {
		this.refreshPeriod = value;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(int value) {
		this.cornerRadius = value;
	}

	/**
	 * Sets each field whose bound variable name equals varName. The address is taken as given.
	 * Anything other than "true" sets scaleToFit to false. Bad numeric text throws
	 * NumberFormatException after earlier matches were already applied.
	 */
	@Override
	public List<String> setVariable(String varName, String varValue)
	{
		List<String> fieldNames = new ArrayList<String>();

		for(Variable obj : this.getVariables()) 
		{
			String objVarField = obj.getName();
			String objVarName = obj.getValue();

			if(objVarName.equals(varName)) 
			{
				if(objVarField.equals(URL_ELEMENT_ADDRESS)) 
				{
					this.setAddress(varValue);
					fieldNames.add(objVarField);
				}

				else if(objVarField.equals(URL_ELEMENT_SCALE_TO_FIT))
				{
					this.setScaleToFit(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}

				else if(objVarField.equals(URL_ELEMENT_REFRESH_PERIOD)) 
				{
					this.setRefreshPeriod(Double.parseDouble(varValue));
					fieldNames.add(objVarField);
				}

				else if(objVarField.equals(URL_ELEMENT_CORNER_RADIUS)) 
				{
					this.setCornerRadius(Integer.parseInt(varValue));
					fieldNames.add(objVarField);
				}
			}
		}

		// Base element fields are applied after this element's own, and their names follow in the
		// result.
		fieldNames.addAll(super.setVariable(varName,  varValue));
		return fieldNames;
	}
}
