/*
 * Base class that gives each panel element an optional id, an optional name and a list of Variable
 * bindings, all mapped to XML attributes and inline Variable entries. Subclasses override
 * setVariable for their own fields and then call this version for name and id.
 * setVariablesForExecutableCommands lets elements that hold commands pass a variable down to each
 * command according to its runtime type.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public abstract class BaseElement {
	public static final String BASE_ELEMENT_NAME = "name";
	public static final String BASE_ELEMENT_VARIABLE = "Variable";
	public static final String BASE_ELEMENT_ID = "id";

	@Attribute(name = BASE_ELEMENT_ID, required = false)
	protected Long id;

	@Attribute(name = BASE_ELEMENT_NAME, required = false)
	protected String name;

	@ElementList(entry = BASE_ELEMENT_VARIABLE, inline = true, required = false)
	protected List<Variable> variables;

	/**
	 * Gets the value of the id property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Long }
	 *
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 *
	 * @param id
	 *     allowed object is
	 *     {@link Long }
	 */
	public void setId(final long id) {
		this.id = id;
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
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
	 * Creates the list on first use, because it stays null when the XML has no Variable entries;
	 * callers get the live list, so entries they add are kept.
	 */
	public List<Variable> getVariables() {
		if (variables == null) {
			variables = new ArrayList<>();
		}
		return this.variables;
	}

	public List<String> setVariable(final String varName, final String varValue) {
		final List<String> fieldNames = new ArrayList<>();

		for(final Variable variable : getVariables()) {
			final String objVarField = variable.getName();
			final String objVarName = variable.getValue();

			if (objVarName.equals(varName)) {
				if (objVarField.equals(BaseElement.BASE_ELEMENT_NAME)) {
					setName(varValue);
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(BaseElement.BASE_ELEMENT_ID)) {
					// Long.parseLong throws NumberFormatException for text that is not a whole
					// number, and a name already set earlier in this loop stays set.
					setId(Long.parseLong(varValue));
					fieldNames.add(objVarField);
				}
			}
		}

		return fieldNames;
	}

	protected List<String> setVariablesForExecutableCommands(final List<Executable> executableCommands, final String varName, final String varValue) {
		final List<String> fieldNames = new ArrayList<>();

		for(final Executable comm : executableCommands) {
			// A Command is not a BaseElement, so its bindings live in its Recipient and its Code;
			// both are asked, recipient first, and their field names are merged.
			if (Command.class.isInstance(comm)) {
				final Recipient recipient = ((Command) comm).getRecipient();
				fieldNames.addAll(recipient.setVariable(varName, varValue));

				final Code code = ((Command) comm).getCode();
				fieldNames.addAll(code.setVariable(varName, varValue));
				continue;
			}

			if (Button.class.isInstance(comm)) {
				fieldNames.addAll(((Button) comm).setVariable(varName, varValue));
				continue;
			}

			if (Message.class.isInstance(comm)) {
				fieldNames.addAll(((Message) comm).setVariable(varName, varValue));
				continue;
			}

			if (WakeOnLan.class.isInstance(comm)) {
				fieldNames.addAll(((WakeOnLan) comm).setVariable(varName, varValue));
				continue;
			}

			// Items of any type not tested above add nothing to the result.
			if (Delay.class.isInstance(comm)) {
				fieldNames.addAll(((Delay) comm).setVariable(varName, varValue));
			}
		}
		return fieldNames;
	}
}
