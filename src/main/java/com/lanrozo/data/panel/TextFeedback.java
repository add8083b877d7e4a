package com.lanrozo.data.panel;

import android.view.Gravity;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.feedbacks.DeviceFeedback;
import com.lanrozo.feedbacks.Feedbacks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * A page element that shows text feedback from devices. The styling attributes are required, and
 * the TextFeedbackCode entries are optional.
 */
@Element(name = "TextFeedback")
public class TextFeedback extends PageElement implements InteractsWithDevice, FeedbackElement
{
	public static final String TEXT_FEEDBACK_FONT_BOLD = "fontBold";
	public static final String TEXT_FEEDBACK_FONT_SIZE = "fontSize";
	public static final String TEXT_FEEDBACK_FONT = "font";
	public static final String TEXT_FEEDBACK_TEXT_ALIGNMENT = "textAlignment";
	public static final String TEXT_FEEDBACK_TEXT_COLOR = "textColor";
	public static final String TEXT_FEEDBACK_RUNNING_TEXT = "runningText";
	public static final String TEXT_FEEDBACK_DISPLAY_TIME = "displayTime";
	public static final String TEXT_FEEDBACK_CODE = "TextFeedbackCode";
	public static final String TEXT_FEEDBACK = "TextFeedback";

	/**
	 * The fields are boxed, so the primitive getters throw NullPointerException if a field is
	 * null.
	 */
	@Attribute(name = "fontBold", required = true)
	protected Boolean fontBold;

	@Attribute(name = "fontSize", required = true)
	protected Integer fontSize;

	@Attribute(name = "font", required = true)
	protected String font;

	@Attribute(name = "textAlignment", required = true)
	protected String textAlignment;

	@Attribute(name = "textColor", required = true)
	protected String textColor;

	@Attribute(name = "runningText", required = true)
	protected Boolean runningText;

	@Attribute(name = "displayTime", required = true)
	protected Double displayTime;

	@ElementList(entry = "TextFeedbackCode", inline = true, required = false)
	protected List<TextFeedbackCode> textFeedbackCode;

	public List<TextFeedbackCode> getTextFeedbackCode() {
		// With no codes, this returns the shared immutable empty list, and adding to it throws
		// UnsupportedOperationException.
		return (textFeedbackCode == null) ? Collections.<TextFeedbackCode> emptyList() : textFeedbackCode;
	}

	/**
	 * Gets the value of the displayTime property.
	 */
	public double getDisplayTime() {
		return displayTime;
	}

	/**
	 * Sets the value of the displayTime property.
	 *
	 * @param value
	 *            allowed object is {@link double }
	 */
	public void setDisplayTime(double value) {
		this.displayTime = value;
	}

	/**
	 * Gets the value of the font property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getFont() {
		return font;
	}

	/**
	 * Sets the value of the font property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setFont(String value) {
		this.font = value;
	}

	/**
	 * Gets the value of the fontSize property, reduced by 5 percent.
	 */
	public int getFontSize()
	{
		// Subtracts 5% and truncates toward zero: 20 gives 19, 10 gives 9.5 then 9, and 1 gives 0.
		// The setter stores the raw size, so setFontSize(20) reads back as 19.
		return (int)(this.fontSize - this.fontSize * 0.05F);
	}

	/**
	 * Sets the value of the fontSize property.
	 */
	public void setFontSize(int value)
	{
		this.fontSize = value;
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return possible object is {@link String }
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 */
	@Override
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the fontBold property.
	 */
	public boolean isFontBold() {
		return fontBold;
	}

	/**
	 * Sets the value of the fontBold property.
	 *
	 * @param value
	 *            allowed object is {@link boolean }
	 */
	public void setFontBold(boolean value) {
		this.fontBold = value;
	}

	/**
	 * Gets the value of the runningText property.
	 */
	public boolean isRunningText() {
		return runningText;
	}

	/**
	 * Sets the value of the runningText property.
	 *
	 * @param value
	 *            allowed object is {@link boolean }
	 */
	public void setRunningText(boolean value) {
		this.runningText = value;
	}

	/**
	 * Gets the value of the textAlignment property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getTextAlignment() {
		return textAlignment;
	}

	/**
	 * Sets the value of the textAlignment property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setTextAlignment(String value) {
		this.textAlignment = value;
	}

	/**
	 * Gets the value of the textColor property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getTextColor() {
		return textColor;
	}

	/**
	 * Sets the value of the textColor property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setTextColor(String value) {
		this.textColor = value;
	}

	public int getGravity()
	{
		int gravity;

		// Only LEFT and RIGHT, in any letter case, are recognised. Every other value gives CENTER.
		// A null alignment throws NullPointerException.
		if(this.textAlignment.equalsIgnoreCase("LEFT"))
		{
			gravity = Gravity.LEFT;
		}

		else if(this.textAlignment.equalsIgnoreCase("RIGHT"))
		{
			gravity = Gravity.RIGHT;
		}

		else
		{
			gravity = Gravity.CENTER;
		}

		return gravity;
	}

	/**
	 * Maps each code id to its DeviceFeedback and then to its Device. Codes with no feedback or no
	 * device are skipped. If several codes reach the same device, it is listed once per code.
	 */
	@Override
	public Collection<? extends Device> getDevices()
	{
		Devices devices;
		Feedbacks feedbacks;
		Collection<Device> devicesInteractedWith = new ArrayList<Device>();

		// Get the devices and feedbacks data object models
		devices = (Devices)(GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml"));
		feedbacks = (Feedbacks)(GlobalApplication.dataManager.getDataObjectModelById(null, Feedbacks.class, "feedbacks.xml"));

		// For each feedback code in text feedback add its device
		Iterator<TextFeedbackCode> feedbackSignalsIterator = this.getTextFeedbackCode().iterator();
		while (feedbackSignalsIterator.hasNext())
		{
			TextFeedbackCode feedbackCode = feedbackSignalsIterator.next();
			DeviceFeedback deviceFeedback = feedbacks.getDeviceFeedback(feedbackCode.getId());

			if (deviceFeedback != null)
			{
				Device d = devices.getDevice(deviceFeedback.getDeviceId());

				if (d != null)
				{
					devicesInteractedWith.add(d);
				}
			}
		}

		// An empty result is replaced by the immutable empty list, while a non-empty result stays
		// modifiable.
		if (devicesInteractedWith.size() <= 0)
		{
			devicesInteractedWith = Collections.emptyList();
		}

		return devicesInteractedWith;
	}

	@Override
	public Collection<Long> getDeviceFeedbacksId()
	{
		// Ids are returned in code order, and duplicates are kept.
		Collection<Long> feedbackIds = new ArrayList<Long>();

		// For each feedback code in text feedback add its id
		Iterator<TextFeedbackCode> feedbackSignalsIterator = this.getTextFeedbackCode().iterator();
		while (feedbackSignalsIterator.hasNext())
		{
			TextFeedbackCode feedbackCode = feedbackSignalsIterator.next();
			feedbackIds.add(feedbackCode.getId());
		}

		if (feedbackIds.size() <= 0)
		{
			feedbackIds = Collections.emptyList();
		}

		return feedbackIds;
	}

	@Override
	public Collection<String> getDeviceFeedbacksNames()
	{
		// Code names are returned in code order. Duplicates and nulls are kept.
		Collection<String> feedbackNames = new ArrayList<String>();

		// For each feedback code in text feedback add its name
		Iterator<TextFeedbackCode> feedbackSignalsIterator = this.getTextFeedbackCode().iterator();
		while (feedbackSignalsIterator.hasNext())
		{
			TextFeedbackCode feedbackCode = feedbackSignalsIterator.next();
			feedbackNames.add(feedbackCode.getName());
		}

		if (feedbackNames.size() <= 0)
		{
			feedbackNames = Collections.emptyList();
		}

		return feedbackNames;
	}

	/**
	 * Sets each field whose bound variable name equals varName. Own fields are listed first in the
	 * result, then base element fields. Text that does not parse as a number throws
	 * NumberFormatException, leaving any fields already set changed.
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
				if(objVarField.equals(TEXT_FEEDBACK_DISPLAY_TIME)) 
				{
					this.setDisplayTime(Double.parseDouble(varValue));
					fieldNames.add(objVarField);
				}

				else if(objVarField.equals(TEXT_FEEDBACK_FONT)) 
				{
					this.setFont(varValue);
					fieldNames.add(objVarField);
				}

				else if(objVarField.equals(TEXT_FEEDBACK_FONT_BOLD)) 
				{
					this.setFontBold(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}

				else if(objVarField.equals(TEXT_FEEDBACK_FONT_SIZE)) 
				{
					// The raw size is stored here. getFontSize applies the 5% reduction on read.
					this.setFontSize(Integer.parseInt(varValue));
					fieldNames.add(objVarField);
				}

				else if(objVarField.equals(TEXT_FEEDBACK_RUNNING_TEXT)) 
				{
					this.setRunningText(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}

				else if(objVarField.equals(TEXT_FEEDBACK_TEXT_ALIGNMENT)) 
				{
					this.setTextAlignment(varValue);
					fieldNames.add(objVarField);
				}

				else if(objVarField.equals(TEXT_FEEDBACK_TEXT_COLOR)) 
				{
					this.setTextColor(varValue);
					fieldNames.add(objVarField);
				}
			}
		}
		
		fieldNames.addAll(super.setVariable(varName,  varValue));
		return fieldNames;
	}
}
