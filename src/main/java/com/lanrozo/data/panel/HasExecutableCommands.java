/*
 * Contract for elements that hold executable entries and report the devices they touch.
 */
package com.lanrozo.data.panel;

import java.util.List;

public interface HasExecutableCommands extends InteractsWithDevice {
	public List<Executable> getExecutableCommands();

	public boolean containsCommands();

	public double getCommandLength();
}
