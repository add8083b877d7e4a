/*
 * Holds an element's list of Executable entries with its toggle, push-release and repeat flags,
 * and hands out commands one at a time. Gesture and Label build one through the chained setters
 * and forward their interface calls to it. getNextCommand moves toggleIndex; getPushCommand moves
 * pushIndex and sets releaseIndex, which getReleaseCommand reads, so calls must go push then
 * release. A null list reads as empty.
 */
package com.lanrozo.data.panel;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ExecutableCommands implements Toggle, PushRelease, Repeat, HasExecutableCommands {
    private List<Executable> commands;
    private boolean pushRelease = false;
	private boolean repeatable = false;
	private boolean toggle = false;
	private double repeatDelay = 0;
	/**
	 * Cursors start at the first and second entries and are never reset when the flags change.
	 */
	private int toggleIndex = 0;
	private int pushIndex = 0;
	private int releaseIndex = 1;
	
	public ExecutableCommands setExecutableCommands(List<Executable> comm) {
	    this.commands = comm;
	    return this;
	}
	
    public ExecutableCommands setPushRelease(boolean pushRelease) {
        this.pushRelease = pushRelease;
        return this;
    }

    public ExecutableCommands setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
        return this;
    }

    public ExecutableCommands setToggle(boolean toggle) {
        this.toggle = toggle;
        return this;
    }

    public ExecutableCommands setRepeatDelay(double value) {
		this.repeatDelay = value;
		return this;
	}

	@Override
	public List<Executable> getExecutableCommands() {
		return commands == null ? Collections.<Executable> emptyList() : commands;
	}

    @Override
    public boolean isPushRelease() {
        return pushRelease;
    }

    @Override
	public boolean isRepeatable() {
		return repeatable;
	}

	@Override
	public double getRepeatDelay() {
		return repeatDelay;
	}

	@Override
	public boolean isToggle() {
		return toggle;
	}

	@Override
	public Executable getNextCommand() {
	    Executable returnVal;
        // Toggle mode cycles through the list and skips Delay, Message and WakeOnLan entries. The
        // list must hold at least one Command or SetVariable for the loop to end; an empty list
        // gives null, as a non-toggle does.
        if (toggle && !getExecutableCommands().isEmpty()){
            // Example: with [Delay, Command A, Message, Command B] from index 0, one call skips
            // the Delay and returns A, leaving index 2; the next call returns B and wraps the
            // index to 0.
            do {
			    returnVal = getExecutableCommands().get(toggleIndex);
			    toggleIndex = ++toggleIndex % getExecutableCommands().size(); 
		    } while (!(returnVal instanceof Command || returnVal instanceof SetVariable) );
            return returnVal;
        } 
		return null;
	}

	@Override
	public Executable getPushCommand() {
	    if (pushRelease) {
	        // Needs a non-empty list when pushRelease is set, or get throws
	        // IndexOutOfBoundsException.
	        Executable executable = getExecutableCommands().get(pushIndex);
	        // Release is always the entry right after the push, of any type. Example: with [A,
	        // Delay, B, C], push gives A and release the Delay, then push gives B and release C.
	        releaseIndex = (pushIndex + 1) % getExecutableCommands().size();
	        // Advance to the next Command or SetVariable after the last release
	        pushIndex = (releaseIndex + 1) % getExecutableCommands().size();
	        // The counter limits the scan to one lap, so a list without any Command or SetVariable
	        // still ends.
	        int checked = 0;
	        while (checked++ < getExecutableCommands().size()
	                && !(getExecutableCommands().get(pushIndex) instanceof Command
	                || getExecutableCommands().get(pushIndex) instanceof SetVariable)) {
	            pushIndex = (pushIndex + 1) % getExecutableCommands().size();
	        }
	        return executable;
	    } else {
	        return null;
	    }
	}

	@Override
	public Executable getReleaseCommand() {
	    if (pushRelease) {
	        // This uses releaseIndex as the preceding getPushCommand set it, so results depend on
	        // the order of push and release calls.
	        return getExecutableCommands().get(releaseIndex);
	    } else {
	        return null;
	    }
	}

	@Override
	public double getCommandLength() {
		double length = 0;
		for (Executable comm : getExecutableCommands()) {
			if(comm instanceof Delay) {
				// Only Delay values add up: Delays of 500 and 250 give 750.
				length += ((Delay) comm).getValue();
			}
		}
		return length;
	}

	@Override
	public boolean containsCommands() {
		for (Executable comm : getExecutableCommands()) {
			// Delay and SetVariable entries do not count toward this result.
			if(comm instanceof Command || comm instanceof Message || comm instanceof WakeOnLan) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Collection<Device> getDevices() {
	    Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
	    Collection<Device> devicesInteractedWith = new ArrayList<>();
		for (Executable comm : getExecutableCommands()) {
			// A Command whose recipient has no Device is skipped; two Commands to one device add
			// it twice.
			if(Command.class.isInstance(comm)) {
			    Device device = devices.getDevice(((Command) comm).getRecipient().getId());
			    if (device != null) {
			        devicesInteractedWith.add(device);
			    }
			}
		}
		if (devicesInteractedWith.size() <= 0 ) {
		    // An empty result becomes the immutable shared empty list, so callers cannot add to
		    // it.
		    devicesInteractedWith = Collections.<Device>emptyList();
		}
		return devicesInteractedWith;
	}

}
