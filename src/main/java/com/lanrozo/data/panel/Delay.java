package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Delay entry of a command list. Its value attribute is required.
 */
@Element(name = "Delay")
public class Delay extends BaseElement implements Executable {
	public static final String DELAY_VALUE = "value";

	@Attribute(name = DELAY_VALUE, required = true)
	protected double value;

	/**
	 * Gets the value of the value property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Double }
	 *
	 */
	public double getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link Double }
	 */
	public void setValue(final double value) {
		this.value = value;
	}

	/**
	 * Marks the information as a delay and carries only the value. No code or recipient is set.
	 */
	@Override
	public CommandInformation getCommandInformation() {
		final CommandInformation commandInfo = new CommandInformation();
		commandInfo.setDelay(true);
		commandInfo.setDelayValue(getValue());
		return commandInfo;
	}

	@Override
	public List<String> setVariable(final String varName, final String varValue) {
		final List<String> fieldNames = new ArrayList<>();

		for(final Variable variable : getVariables()) {
			final String objVarField = variable.getName();
			final String objVarName = variable.getValue();

			// Non-numeric text throws NumberFormatException. value is the only field of its own,
			// so no continue is needed.
			if (objVarName.equals(varName) && objVarField.equals(Delay.DELAY_VALUE)) {
					setValue(Double.parseDouble(varValue));
					fieldNames.add(objVarField);
			}
		}

		// Set variables in base element
		fieldNames.addAll(super.setVariable(varName, varValue));

		return fieldNames;
	}
}
