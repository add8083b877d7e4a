package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * One feedback code. Its id is what TextFeedback uses to look up the matching DeviceFeedback.
 */
@Element(name = "TextFeedbackCode")
public class TextFeedbackCode
{
	@Attribute(name = "id", required = true)
	protected long id;

	@Attribute(name = "name", required = true)
	protected String name;

	@ElementList(entry = "TextFeedbackValue", inline = true, required = false)
	protected List<TextFeedbackValue> textFeedbackValue;

	/**
	 * Gets the value of the textFeedbackValue property.
	 */
	public List<TextFeedbackValue> getTextFeedbackValue() {
		// The list is created lazily and kept, so the result is never null. Changes to it stay in
		// this code.
		if (textFeedbackValue == null) {
			textFeedbackValue = new ArrayList<TextFeedbackValue>();
		}
		return this.textFeedbackValue;
	}

	/**
	 * Gets the value of the id property.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 *
	 * @param value
	 *            allowed object is {@link long }
	 */
	public void setId(long value) {
		this.id = value;
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setName(String value) {
		this.name = value;
	}
}
