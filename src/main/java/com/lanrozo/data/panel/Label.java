/*
 * Label element that uses its name as label text and can also carry executable commands, read and
 * written through Simple XML. The constructor takes the optional repeatDelay, repeatable, toggle
 * and pushRelease attributes and the inline entry list, and stores them in an ExecutableCommands
 * delegate. Every flag getter, setter and command query forwards to that delegate, so its toggle
 * and push cursors persist across calls. setVariable updates these flags from panel variables
 * before the entry and text settings.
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

@Element(name = Label.LABEL)
public class Label extends LabelElement implements Toggle, PushRelease, Repeat, HasExecutableCommands, InteractsWithDevice {
	public static final String LABEL = "Label";
	public static final String LABEL_PUSH_RELEASE = "pushRelease";
	public static final String LABEL_TOGGLE = "toggle";
	public static final String LABEL_REPEATABLE = "repeatable";
	public static final String LABEL_REPEAT_DELAY = "repeatDelay";
    private ExecutableCommands execCommands;
	
    /**
     * Repeats the constructor's five-entry union so a written Label emits the same inline entries
     * it was read from.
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
	
	public Label(@Attribute(name = LABEL_REPEAT_DELAY, required = false) double repeatDelay,
			@Attribute(name = LABEL_REPEATABLE, required = false) boolean repeatable,
			@Attribute(name = LABEL_TOGGLE, required = false) boolean toggle,
			@Attribute(name = LABEL_PUSH_RELEASE, required = false) boolean pushRelease,
			@ElementListUnion({
			@ElementList(entry = "Command", inline = true, required = false, type = Command.class),
			@ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
			@ElementList(entry = "Message", inline = true, required = false, type = Message.class),
			@ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
			@ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class)
			}) List<Executable> commands) {
	    // Every flag lives only in this delegate; Label keeps no copies.
	    execCommands = new ExecutableCommands().setExecutableCommands(commands).setPushRelease(pushRelease).setRepeatable(repeatable).setToggle(toggle).setRepeatDelay(repeatDelay);
	}

	/**
	 * Each flag getter carries its attribute annotation so the delegate's current values are
	 * written back out.
	 */
	@Override
	@Attribute(name = LABEL_PUSH_RELEASE)
	public boolean isPushRelease() {
		return execCommands.isPushRelease();
	}

    /**
     * Reads and writes the inherited name field, which getLabelText also returns.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String value) {
        this.name = value;
    }

	@Override
	@Attribute(name = LABEL_REPEAT_DELAY)
	public double getRepeatDelay() {
		return execCommands.getRepeatDelay();
	}

	@Override
	@Attribute(name = LABEL_REPEATABLE)
	public boolean isRepeatable() {
		return execCommands.isRepeatable();
	}

	@Override
	@Attribute(name = LABEL_TOGGLE)
	public boolean isToggle() {
		return execCommands.isToggle();
	}

	@Override
	public Executable getNextCommand() {
		return execCommands.getNextCommand();
	}

	/**
	 * getReleaseCommand must follow this call, since the delegate sets the release index only when
	 * push runs.
	 */
	@Override
    public Executable getPushCommand() {
        return execCommands.getPushCommand();
    }
    
	@Override
    public Executable getReleaseCommand() {
        return execCommands.getReleaseCommand();
    }

	@Override
	public double getCommandLength() {
		return execCommands.getCommandLength();
	}

	@Override
	public Collection<? extends Device> getDevices() {
		return execCommands.getDevices();
	}

	@Override
	public boolean containsCommands() {
		return execCommands.containsCommands();
	}

	/**
	 * Unlike ImageElement, the text comes from name, so hasLabel depends on the name being
	 * non-empty.
	 */
	@Override
	public String getLabelText() {
		return name;
	}

	public void setRepeatDelay(double repeatDelay) {
        execCommands.setRepeatDelay(repeatDelay);
    }

    public void setRepeatable(boolean repeatable) {
        execCommands.setRepeatable(repeatable);
    }

    public void setToggle(boolean toggle) {
        execCommands.setToggle(toggle);
    }

    public void setPushRelease(boolean pushRelease) {
        execCommands.setPushRelease(pushRelease);
    }

    /**
     * Each Variable whose value matches varName and whose name is one of the four flag attributes
     * updates that flag; repeatDelay is parsed with Double.parseDouble, which throws
     * NumberFormatException on text like abc, and the booleans with Boolean.parseBoolean, where
     * anything but true gives false. Changing toggle or pushRelease leaves the delegate's cursors
     * where they were.
     */
    @Override
	public List<String> setVariable(String varName, String varValue) {
		List<String> fieldNames =  new ArrayList<String>();
		for (Variable variable : getVariables()) {
			final String objVarField = variable.getName();
			final String objVarName  = variable.getValue();
			
			if (objVarName.equals(varName)) {
				if (objVarField.equals(LABEL_REPEAT_DELAY)) {
					setRepeatDelay( Double.parseDouble(varValue) );
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(LABEL_REPEATABLE)) {
					setRepeatable( Boolean.parseBoolean(varValue) );
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(LABEL_TOGGLE)) {
					setToggle( Boolean.parseBoolean(varValue) );
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(LABEL_PUSH_RELEASE)) {
					setPushRelease( Boolean.parseBoolean(varValue) );
					fieldNames.add(objVarField);
				}
			}
		}
		
		// Then entry-level variables are applied, then the font and text settings of LabelElement
		// and above.
		fieldNames.addAll(setVariablesForExecutableCommands(getExecutableCommands(), varName, varValue));
		
		fieldNames.addAll(super.setVariable(varName, varValue) );
		
		return fieldNames;
	}
}
