/*
 * Holds a message step for an executable list, with a show flag and optional title and text, and
 * turns it into a CommandInformation marked as a message. setVariable lets bound variables replace
 * these three fields before passing on to BaseElement.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "Message")
public class Message extends BaseElement implements Executable 
{
	public static final String MESSAGE_SHOW = "show";
	public static final String MESSAGE_TEXT = "text";
	public static final String MESSAGE_TITLE = "title";	
	
	/**
	 * Required in the XML, unlike title and text, which stay null when absent.
	 */
	@Attribute(name=MESSAGE_SHOW, required = true)
	protected boolean show;
	
	@Attribute(name=MESSAGE_TEXT, required = false)
	protected String text;
	
	@Attribute(name=MESSAGE_TITLE, required = false)
	protected String title;	
	
	/**
	 * Builds a new object on every call, so changes made to the result are not kept on this
	 * message.
	 */
	@Override
	public CommandInformation getCommandInformation()
	{
		CommandInformation commandInfo = new CommandInformation();
		
		commandInfo.setMessage(true);
		commandInfo.setShow(show);
		commandInfo.setText(text);
		commandInfo.setTitle(title);
		
		return commandInfo;
	}	
	
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String value)
	{
		this.title = value;
	}
	
	public String getText()
	{
		return text;
	}
	public void setText(String value)
	{
		this.text = value;
	}
	
	public boolean isShow()
	{
		return show;
	}
	public void setShow(boolean value)
	{
		this.show = value;
	}
	
	@Override
	public List<String> setVariable(String varName, String varValue)
	{
		List<String> fieldNames = new ArrayList<String>();
		
		for (Variable variable : getVariables())
		{
			String objVarField = variable.getName();
			String objVarName = variable.getValue();
			
			if (objVarName.equals(varName))
			{
				if (objVarField.equals(MESSAGE_TITLE))
				{
					this.setTitle(varValue);
					fieldNames.add(objVarField);
				}
				else if (objVarField.equals(MESSAGE_TEXT))
				{
					this.setText(varValue);
					fieldNames.add(objVarField);
				}
				else if (objVarField.equals(MESSAGE_SHOW))
				{
					// Boolean.parseBoolean yields true only for "true" in any letter case; "yes",
					// "1" or null all give false.
					this.setShow(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}
			}
		}
		
		fieldNames.addAll(super.setVariable(varName, varValue));
		
		return fieldNames;
	}	
}
