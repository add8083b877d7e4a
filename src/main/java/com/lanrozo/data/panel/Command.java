package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Pairs a Code with a Recipient. It has no Variable list, so variable changes reach only those
 * two.
 */
@Element(name = "Command")
public class Command implements Executable {
	protected Code code;
	protected Recipient recipient;
	protected String name;

	public Command(@Element(name = "Code", required = true) final Code code, @Element(name = "Recipient", required = true) final Recipient recipient, @Attribute(name = "name", required = true) final String name) {
		this.code = code;
		this.recipient = recipient;
		this.name = name;
	}

	/**
	 * Gets the value of the code property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Code }
	 *
	 */
	@Element(name = "Code", required = true)
	public Code getCode() {
		return code;
	}

	/**
	 * Gets the value of the recipient property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Recipient }
	 *
	 */
	@Element(name = "Recipient", required = true)
	public Recipient getRecipient() {
		return recipient;
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	@Attribute(name = "name", required = true)
	public String getName() {
		return name;
	}

	/**
	 * Code and recipient are required in the XML. A Command built in code with either one null
	 * throws here.
	 */
	@Override
	public CommandInformation getCommandInformation() {
		final CommandInformation commandInfo = new CommandInformation();
		commandInfo.setCodeName(getCode().getName());
		commandInfo.setCodeType(getCode().getType());
		commandInfo.setRecpientID(getRecipient().getId());
		commandInfo.setRecpientName(getRecipient().getName());
		return commandInfo;
	}
}
