package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

/**
 * An Executable that assigns a variable. The attribute gives the name and the element text gives
 * the value. Both are optional, so either may be null.
 */
@Element(name = "SetVariable")
public class SetVariable implements Executable
{
	@Attribute(name = "variableName", required = false)
	protected String variableName;

	@Text(required = false)
	protected String value;

	/**
	 * Gets the value of the variableName property.
	 */
	public String getVariableName() {
		return variableName;
	}

	/**
	 * Sets the value of the variableName property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setVariableName(String value) {
		this.variableName = value;
	}

	/**
	 * Gets the value of the value property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public CommandInformation getCommandInformation() 
	{
		// Builds a new CommandInformation on each call, flagged as a variable command and carrying
		// the current name and value.
		CommandInformation commandInfo = new CommandInformation();
		commandInfo.setVariable(true);
		commandInfo.setVariableName(this.getVariableName());
		commandInfo.setVariableValue(this.getValue());
		return commandInfo;
	}
}
