/*
 * Holds a launchable link read from a LaunchElement XML element, with the final link kept in
 * urlScheme. The link is either copied from url or built by updateUrlScheme as a mailto link from
 * recipient and subject. setVariable rewrites these fields from bound variables, rebuilding
 * urlScheme whenever recipient or subject change, and then lets ImageElement handle its own
 * fields.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/** this represents an element that can launch a url or mailto link.
 */

@Element(name = LaunchElement.LAUNCH_ELEMENT)
public class LaunchElement extends ImageElement
{
	public static final String LAUNCH_ELEMENT = "LaunchElement";
	public final static String LUNCH_ELEMENT_RECIPIENT = "recipient";
	public final static String LUNCH_ELEMENT_SUBJECT = "subject";
	public final static String LUNCH_ELEMENT_URL = "url";
	public final static String LUNCH_ELEMENT_URL_SCHEME = "urlScheme";
	
	@Attribute(name=LUNCH_ELEMENT_RECIPIENT, required = false)
	private String recipient;
	@Attribute(name=LUNCH_ELEMENT_SUBJECT, required = false)
	private String subject;
	@Attribute(name=LUNCH_ELEMENT_URL, required = false)
	private String url;
	/**
	 * The only attribute the XML must carry; url, recipient and subject are optional and are only
	 * copied or assembled into this field.
	 */
	@Attribute(name=LUNCH_ELEMENT_URL_SCHEME, required = true)
	private String urlScheme;
	
	
	public String getUrlScheme()
	{
		return this.urlScheme;
	}
	
	public void setUrlScheme(String scheme)
	{
		this.urlScheme = scheme;
	}
	
	public String getUrl()
	{
		return this.url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	/**
	 * Replaces whatever urlScheme held, including a value copied from url. With recipient "sales"
	 * and subject "Hi" the result is "mailto:sales?subject=Hi"; with only subject it is
	 * "mailto:?subject=Hi"; with neither it is just "mailto:".
	 */
	public void updateUrlScheme()
	{
		String scheme = "mailto:";
		if (this.getRecipient() != null)
		{
			scheme += this.getRecipient();
		}
		
		if (this.getSubject() != null)
		{
			scheme += "?subject=" + this.getSubject();
		}
		
		this.setUrlScheme(scheme);
	}

	public String getSubject()
	{
		return this.subject;
	}
	
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	
	public String getRecipient()
	{
		return this.recipient;
	}
	
	public void setRecipient(String recipient)
	{
		this.recipient = recipient;
	}
	
	/**
	 * For each variable whose value equals varName, the variable's name picks the field; a url
	 * binding fills both url and urlScheme, while subject and recipient bindings rebuild
	 * urlScheme. Changed field names come first, then those ImageElement reports.
	 */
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
				if (objVarField.equals(LUNCH_ELEMENT_URL_SCHEME))
				{
					this.setUrlScheme(varValue);
					fieldNames.add(objVarField);
				}

				else if (objVarField.equals(LUNCH_ELEMENT_URL))
				{
					this.setUrl(varValue);
					this.setUrlScheme(varValue);
					fieldNames.add(objVarField);
				}
				else if (objVarField.equals(LUNCH_ELEMENT_SUBJECT))
				{
					this.setSubject(varValue);
					this.updateUrlScheme();
					fieldNames.add(objVarField);
				}
				else if (objVarField.equals(LUNCH_ELEMENT_RECIPIENT))
				{
					this.setRecipient(varValue);
					this.updateUrlScheme();
					fieldNames.add(objVarField);
				}
			}
		}

		fieldNames.addAll(super.setVariable(varName, varValue));
		
		return fieldNames;
	}
}
