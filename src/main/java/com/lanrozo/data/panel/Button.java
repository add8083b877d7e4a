/*
 * Models a panel button that carries a list of commands and four behaviour settings: repeat,
 * repeat delay, toggle and push-release. All of them live in one ExecutableCommands holder built
 * by the constructor, and the getters, setters and command accessors such as getNextCommand,
 * getPushCommand and getReleaseCommand forward to it. Simple XML fills the button through the
 * annotated constructor and writes it back through the annotated getters. setVariable applies
 * bound variables to the button's own settings, then to each contained command, then to the
 * inherited name and id, and returns the changed field names. shouldDisable reports a button that
 * has no commands.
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

@Element(name = "Button")
public class Button extends ImageElement implements Toggle, PushRelease, Repeat, HasExecutableCommands, InteractsWithDevice, CanBeDisabled {
	/**
	 * These keys serve both as XML attribute names and as the field names that Variable bindings
	 * refer to.
	 */
	public static final String BUTTON = "Button";
	public static final String BUTTON_PUSH_RELEASE = "pushRelease";
	public static final String BUTTON_REPEATABLE = "repeatable";
	public static final String BUTTON_REPEAT_DELAY = "repeatDelay";
	public static final String BUTTON_TOGGLE = "toggle";

	private ExecutableCommands execCommands;

	public Button(
			@Attribute(name = BUTTON_REPEAT_DELAY, required = false) final Double repeatDelay,
			@Attribute(name = BUTTON_REPEATABLE, required = false) final Boolean repeatable,
			@Attribute(name = BUTTON_TOGGLE, required = false) final Boolean toggle,
			@Attribute(name = BUTTON_PUSH_RELEASE, required = false) final Boolean pushRelease,
			@ElementListUnion({
				@ElementList(entry = "Command", inline = true, required = false, type = Command.class),
				@ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
				@ElementList(entry = "Message", inline = true, required = false, type = Message.class),
				@ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
				@ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class)
			}) final List<Executable> commands) {
		// Boxed, so that the XML library can leave out an attribute that is missing.
		execCommands = new ExecutableCommands().setExecutableCommands(commands).setRepeatable(repeatable != null && repeatable)
				.setRepeatDelay(repeatDelay == null ? 0 : repeatDelay).setToggle(toggle != null && toggle)
				.setPushRelease(pushRelease != null && pushRelease);
	}

	/**
	 * Lists the same five entry types as the constructor, so a list that is written out reads back
	 * with each item as its own element type.
	 */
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
	 * The attribute names on these getters must stay equal to the constructor's parameter names
	 * for reads and writes to pair up.
	 */
	@Attribute(name = "pushRelease", required = false)
	@Override
	public boolean isPushRelease() {
		return execCommands.isPushRelease();
	}

	@Attribute(name = "repeatable", required = false)
	@Override
	public boolean isRepeatable() {
		return execCommands.isRepeatable();
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return
	 *		 possible object is
	 *		 {@link String }
	 *
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value
	 *		 allowed object is
	 *		 {@link String }
	 */
	@Override
	public void setName(final String value) {
		this.name = value;
	}

	@Attribute(name = "repeatDelay", required = false)
	@Override
	public double getRepeatDelay() {
		return execCommands.getRepeatDelay();
	}

	@Attribute(name = "toggle", required = false)
	@Override
	public boolean isToggle() {
		return execCommands.isToggle();
	}

	@Override
	public Executable getNextCommand() {
		return execCommands.getNextCommand();
	}

	@Override
	public Executable getPushCommand() {
		return execCommands.getPushCommand();
	}

	@Override
	public Executable getReleaseCommand() {
		return execCommands.getReleaseCommand();
	}

	@Override
	public Collection<? extends Device> getDevices() {
		return execCommands.getDevices();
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
	public boolean shouldDisable() {
		// True only when the command list is empty, for example a button with no Command, Delay,
		// Message, WakeOnLan or SetVariable entries.
		return (execCommands.getExecutableCommands().size() == 0);
	}

	public void setRepeatDelay(final double repeatDelay) {
		execCommands.setRepeatDelay(repeatDelay);
	}

	public void setRepeatable(final boolean repeatable) {
		execCommands.setRepeatable(repeatable);
	}

	public void setToggle(final boolean toggle) {
		execCommands.setToggle(toggle);
	}

	public void setPushRelease(final boolean pushRelease) {
		execCommands.setPushRelease(pushRelease);
	}

	@Override
	public List<String> setVariable(final String varName, final String varValue) {
		final List<String> fieldNames = new ArrayList<>();

		for(final Variable variable : getVariables()) {
			final String objVarField = variable.getName();
			final String objVarName = variable.getValue();

			// Bindings whose value is not varName are skipped. Example: a binding from toggle to
			// mode, called with mode and TRUE, turns toggle on, since Boolean.parseBoolean ignores
			// case; any other text gives false rather than an error.
			if (objVarName.equals(varName)) {
				if (objVarField.equals(Button.BUTTON_REPEAT_DELAY)) {
					// Double.parseDouble throws NumberFormatException for text that is not a
					// number, ending the call with earlier changes kept.
					setRepeatDelay(Double.parseDouble(varValue));
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(Button.BUTTON_REPEATABLE)) {
					setRepeatable(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(Button.BUTTON_TOGGLE)) {
					setToggle(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
					continue;
				}
				if (objVarField.equals(Button.BUTTON_PUSH_RELEASE)) {
					setPushRelease(Boolean.parseBoolean(varValue));
					fieldNames.add(objVarField);
				}
			}
		}

		// Commands are updated after the button's own settings and before name and id, so the
		// returned list keeps that order; a field bound twice appears twice.
		fieldNames.addAll(setVariablesForExecutableCommands(getExecutableCommands(), varName, varValue));

		// Set variables in base element
		fieldNames.addAll(super.setVariable(varName, varValue));

		return fieldNames;
	}
}
