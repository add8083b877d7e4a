/*
 * Abstract base adding font, size, bold, text color and alignment attributes to page elements and
 * implementing most of HasLabel, leaving getLabelText to subclasses. Some getters transform the
 * stored value: font size is scaled down, purple maps to magenta, and alignment turns into an
 * Android Gravity. setVariable applies bound panel variables to these fields before passing the
 * call on.
 */
package com.lanrozo.data.panel;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;

public abstract class LabelElement extends PageElement implements HasLabel {

	public static final String LABEL_ELEMENT_FONT = "font";
	public static final String LABEL_ELEMENT_FONT_SIZE = "fontSize";
	public static final String LABEL_ELEMENT_FONT_BOLD = "fontBold";
	public static final String LABEL_ELEMENT_TEXT_COLOR = "textColor";
	public static final String LABEL_ELEMENT_TEXT_ALIGNMENT = "textAlignment";

	@Attribute(name = LABEL_ELEMENT_FONT, required = false)
	protected String font;
	/**
	 * Stays 0 when the attribute is absent.
	 */
	@Attribute(name = LABEL_ELEMENT_FONT_SIZE, required = false)
	protected int fontSize;
	@Attribute(name = LABEL_ELEMENT_FONT_BOLD, required = false)
	protected boolean fontBold;
	@Attribute(name = LABEL_ELEMENT_TEXT_COLOR, required = false)
	protected String textColor;
	@Attribute(name = LABEL_ELEMENT_TEXT_ALIGNMENT, required = false)
	protected String textAlignment;

	@Override
	public String getFont() {
		return font;
	}

	@Override
	public void setFont(String value) {
		this.font = value;
	}

	@Override
	public boolean isBold() {
		return fontBold;
	}

	@Override
	public void setBold(boolean value) {
		this.fontBold = value;
	}

	@Override
	public int getFontSize() {
		// Returns 95% of the stored size, truncated: 20 gives 19, and 15 gives 14 from 14.25.
		// setFontSize stores the raw value, so feeding the getter back into the setter shrinks it
		// again.
		return (int) (fontSize - (fontSize * 0.05f));
	}

	@Override
	public void setFontSize(int value) {
		fontSize = value;
	}

	@Override
	public String getTextAlignment() {
		return textAlignment;
	}

	@Override
	public void setTextAlignment(String value) {
		this.textAlignment = value;
	}

	@Override
	public String getTextColor() {
		// "purple" in any case is returned as "magenta". A null textColor is returned as null.
		return "purple".equalsIgnoreCase(textColor) ? "magenta" : textColor;
	}

	@Override
	public void setTextColor(String value) {
		textColor = value;
	}

	@Override
	public boolean hasLabel() {
		// Whitespace-only text still counts as a label; only null or empty does not.
		return getLabelText() != null && !"".equals(getLabelText());
	}

	public int getGravity() {
		// LEFT and RIGHT match in any case and add vertical centering; every other value gives
		// CENTER. textAlignment must be non-null or equalsIgnoreCase throws NullPointerException.
		return (textAlignment.equalsIgnoreCase("LEFT") ? Gravity.CENTER_VERTICAL
				| Gravity.LEFT
				: (textAlignment.equalsIgnoreCase("RIGHT") ? Gravity.CENTER_VERTICAL
						| Gravity.RIGHT : Gravity.CENTER));
	}

	@Override
	public List<String> setVariable(String varName, String varValue) {
		List<String> fieldNames =  new ArrayList<String>();
		for (Variable variable : getVariables()) {
			final String objVarField = variable.getName();
			final String objVarName  = variable.getValue();
			
			if (objVarName.equals(varName)) {
				if (objVarField.equals(LABEL_ELEMENT_FONT)) {
					setFont(varValue);
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(LABEL_ELEMENT_FONT_BOLD)) {
					setBold( Boolean.parseBoolean(varValue) );
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(LABEL_ELEMENT_FONT_SIZE)) {
					// Integer.parseInt throws NumberFormatException for non-integer text such as
					// 12.5.
					setFontSize( Integer.parseInt(varValue) );
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(LABEL_ELEMENT_TEXT_ALIGNMENT)) {
					setTextAlignment(varValue);
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(LABEL_ELEMENT_TEXT_COLOR)) {
					setTextColor(varValue);
					fieldNames.add(objVarField);
				}
			}
		}
		
		fieldNames.addAll( super.setVariable(varName, varValue) );
		
		return fieldNames;
	}
	
}
