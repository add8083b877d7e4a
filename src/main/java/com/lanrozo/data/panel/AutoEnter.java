/*
 * Holds an XML element with a list of commands, a repeat flag and a repeat interval, and lets
 * bound variables overwrite those settings. The constructor builds one ExecutableCommands holder,
 * and every getter and setter here forwards to it. Simple XML reads the element through the
 * annotated constructor parameters and writes it back through the annotated getters. setVariable
 * changes this element's own fields first, then the contained commands, then the inherited name
 * and id, and returns the names of the fields it set.
 */
package com.lanrozo.data.panel;

import com.lanrozo.data.devices.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

@Element(name = "AutoEnter")
public class AutoEnter extends BaseElement implements Repeat, HasExecutableCommands {
	public static final String AUTO_ENTER = "AutoEnter";
	/**
	 * Used both as XML attribute names and as the field names that Variable bindings refer to in
	 * setVariable.
	 */
	public static final String AUTO_ENTER_REPEATABLE = "repeatable";
	public static final String AUTO_ENTER_REPEAT_EVERY = "repeatEvery";

	private ExecutableCommands execCommands;

	public AutoEnter(
			@Attribute(name = AUTO_ENTER_REPEATABLE, required = false) final boolean repeat,
			@Attribute(name = AUTO_ENTER_REPEAT_EVERY, required = false) final double repeatEvery,
			@ElementListUnion({
				@ElementList(entry = "Command", inline = true, required = false, type = Command.class),
				@ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
				@ElementList(entry = "Message", inline = true, required = false, type = Message.class),
				@ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
				@ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class)
			}) final List<Executable> commands) {
		// The setters chain, so the one holder gets all three values here; the setters below
		// change this same holder.
		execCommands = new ExecutableCommands().setExecutableCommands(commands).setRepeatable(repeat).setRepeatDelay(repeatEvery);
	}

	@ElementListUnion({
		@ElementList(entry = "Command", inline = true, required = false, type = Command.class),
		@ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
		@ElementList(entry = "Message", inline = true, required = false, type = Message.class),
		@ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
		@ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class)
	})
	@Override
	public List<Executable> getExecutableCommands() {
		return execCommands.getExecutableCommands();
	}

	/**
	 * Must equal the constructor parameter's attribute name, the same text as
	 * AUTO_ENTER_REPEAT_EVERY, so that written and read values pair up.
	 */
	@Attribute(name = "repeatEvery")
	@Override
	public double getRepeatDelay() {
		return execCommands.getRepeatDelay();
	}

	public void setRepeatDelay(final double delay) {
		execCommands.setRepeatDelay(delay);
	}

	@Attribute(name = "repeatable")
	@Override
	public boolean isRepeatable() {
		return execCommands.isRepeatable();
	}

	public void setRepeatable(final boolean repeatable) {
		execCommands.setRepeatable(repeatable);
	}

	@Override
	public double getCommandLength() {
		return execCommands.getCommandLength();
	}

	@Override
	public boolean containsCommands() {
		return execCommands.containsCommands();
	}

	@Override
	public Collection<? extends Device> getDevices() {
		return execCommands.getDevices();
	}

	@Override
	public List<String> setVariable(final String varName, final String varValue) {
		final List<String> fieldNames = new ArrayList<>();

		for(final Variable variable : getVariables()) {
			final String objVarField = variable.getName();
			final String objVarName = variable.getValue();

			// A binding acts only when its value equals varName. Example: a binding from
			// repeatEvery to speed, called with speed and 2.5, sets the interval to 2.5 and adds
			// repeatEvery; a value that is not a number throws NumberFormatException.
			if (objVarName.equals(varName)) {
				if (objVarField.equals(AutoEnter.AUTO_ENTER_REPEATABLE)) {
					setRepeatable(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(AutoEnter.AUTO_ENTER_REPEAT_EVERY)) {
					setRepeatDelay(Double.parseDouble(varValue));
					fieldNames.add(objVarField);
				}
			}
		}

		fieldNames.addAll(setVariablesForExecutableCommands(getExecutableCommands(), varName, varValue));

		// Set variables in base element
		fieldNames.addAll(super.setVariable(varName, varValue));

		return fieldNames;
	}
}
