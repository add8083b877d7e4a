/*
 * Gesture element read from and written to XML by Simple XML, carrying a required toggle attribute
 * and an inline list of Command, Delay, Message, WakeOnLan and SetVariable entries. The
 * constructor stores both in an ExecutableCommands delegate, and every command, toggle and device
 * query forwards to it. Push-release and repeat stay at their false defaults here.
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

@Element(name = Gesture.GESTURE)
public class Gesture extends BaseElement implements Toggle, HasExecutableCommands {
	public static final String GESTURE = "Gesture";
	public static final String GESTURE_TOGGLE = "toggle";
	private ExecutableCommands execCommands;

	/**
	 * Carries the same five-entry union as the constructor parameter, so writing a Gesture emits
	 * the entries it was read from.
	 */
	@Override
	@ElementListUnion({
	@ElementList(entry = "Command", inline = true, required = false, type = Command.class),
	@ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
	@ElementList(entry = "Message", inline = true, required = false, type = Message.class),
	@ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
	@ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class)})
    public List<Executable> getExecutableCommands() {
        return execCommands.getExecutableCommands();
    }
	
	public Gesture(@Attribute(name = GESTURE_TOGGLE, required = true) boolean toggle,
			@ElementListUnion({
			@ElementList(entry = "Command", inline = true, required = false, type = Command.class),
			@ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
			@ElementList(entry = "Message", inline = true, required = false, type = Message.class),
			@ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
			@ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class)
			}) List<Executable> commands) {
	    execCommands = new ExecutableCommands().setExecutableCommands(commands).setToggle(toggle);
	}

	@Override
	@Attribute(name = GESTURE_TOGGLE)
	public boolean isToggle() {
		return execCommands.isToggle();
	}

	@Override
	public Executable getNextCommand() {
		return execCommands.getNextCommand();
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

	/**
	 * Changes the delegate's flag without moving its toggle cursor.
	 */
	public void setToggle(boolean toggle) {
		execCommands.setToggle(toggle);
	}

	/**
	 * Each Variable binds the field named by getName to the panel variable named by getValue; only
	 * the toggle field is handled here, parsed with Boolean.parseBoolean, so any value other than
	 * true in any case gives false. Entry-level and inherited variables are applied after, and all
	 * changed field names are returned.
	 */
	@Override
	public List<String> setVariable(String varName, String varValue) {
		List<String> fieldNames =  new ArrayList<String>();
		for (Variable variable : getVariables()) {
			final String objVarField = variable.getName();
			final String objVarName  = variable.getValue();
			
			if (objVarName.equals(varName)) {
				if (objVarField.equals(GESTURE_TOGGLE)) {
					setToggle( Boolean.parseBoolean(varValue) );
					fieldNames.add(objVarField);
				}
			}
		}
		
		fieldNames.addAll(setVariablesForExecutableCommands(getExecutableCommands(), varName, varValue));
		
		fieldNames.addAll( super.setVariable(varName, varValue) );
		
		return fieldNames;
	}

}
