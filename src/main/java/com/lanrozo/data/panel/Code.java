package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Command code identified by name and type, both required. Its own Variable entries can rebind
 * either one.
 */
@Element(name = "Code")
public class Code {
	public static final String CODE_NAME = "name";
	public static final String CODE_TYPE = "type";
	public static final String CODE_VARIABLE = "Variable";

	@ElementList(entry = CODE_VARIABLE, inline = true, required = false)
	protected List<Variable> variables;

	protected String name;
	protected String type;

	/**
	 * Name and type arrive through the constructor. The getter annotations below must keep the
	 * same attribute names so the library can match them.
	 */
	public Code(@Attribute(name = CODE_NAME, required = true) final String name, @Attribute(name = CODE_TYPE, required = true) final String type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	@Attribute(name = CODE_NAME, required = true)
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param name
	 *     allowed object is
	 *     {@link String }
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Gets the value of the type property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	@Attribute(name = CODE_TYPE, required = true)
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 *
	 * @param type
	 *     allowed object is
	 *     {@link String }
	 */
	public void setType(final String type) {
		this.type = type;
	}

	public List<Variable> getVariables() {
		if (variables == null) {
			variables = new ArrayList<>();
		}
		return this.variables;
	}

	/**
	 * Both fields take varValue as plain text, so this loop never fails on format. Returns the
	 * changed field names.
	 */
	public List<String> setVariable(final String varName, final String varValue) {
		final List<String> fieldNames = new ArrayList<>();

		for(final Variable variable : getVariables()) {
			final String objVarField = variable.getName();
			final String objVarName = variable.getValue();

			if (objVarName.equals(varName)) {
				if (objVarField.equals(Code.CODE_NAME)) {
					setName(varValue);
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(Code.CODE_TYPE)) {
					setType(varValue);
					fieldNames.add(objVarField);
				}
			}
		}

		return fieldNames;
	}
}
