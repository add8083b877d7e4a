package com.lanrozo.data.panels;

import com.lanrozo.data.panel.BaseElement;
import com.lanrozo.data.panel.Variable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Panel booleans are XML attributes that must be present; the Variable list from BaseElement can
 * overwrite them at runtime.
 */
@Element(name = "Panel")
@SuppressWarnings("serial")
public class Panel extends BaseElement {
	public final static String PANEL_HIDDEN = "hidden";

	public final static String PANEL_HOME = "home";

	@Attribute(name = PANEL_HIDDEN, required = true)
	protected boolean hidden;

	@Attribute(name = PANEL_HOME, required = true)
	protected boolean home;

	/**
	 * Gets the value of the hidden property.
	 * 
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Sets the value of the hidden property.
	 * 
	 */
	public void setHidden(boolean value) {
		hidden = value;
	}

	/**
	 * Gets the value of the home property.
	 * 
	 */
	public boolean isHome() {
		return home;
	}

	/**
	 * Sets the value of the home property.
	 * 
	 */
	public void setHome(boolean value) {
		this.home = value;
	}

	/**
	 * Set value of the variable in the object.
	 * @see Variable
	 * @param varName Variable name
	 * @param varValue Variable value
	 * @return Names of the fields that were set
	 */
	@Override
	public List<String> setVariable(String varName, String varValue) {
		String objVarName = null;
		String objVarField = null;
		List<String> fieldNames = new ArrayList<String>();

		// Here a Variable's name is the Panel field and its value is the external variable name,
		// so one external name can drive both fields.
		for (Variable variable : getVariables()) {
			objVarField = variable.getName();
			objVarName = variable.getValue();

			// Every Variable value must be non-null here, or equals throws.
			if (objVarName.equals(varName)) {
				if (objVarField.equals(PANEL_HIDDEN)) {
					// Any text other than "true", in any case, including null, gives false.
					this.setHidden(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				} else if (objVarField.equals(PANEL_HOME)) {
					this.setHome(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}
			}
		}
		
		//Fields of the base object are set after this class's own fields.
		fieldNames.addAll(super.setVariable(varName, varValue));
		
		return fieldNames;
	}
}
