/*
 * Describes command elements that can toggle, exposing their next command.
 */
package com.lanrozo.data.panel;

public interface Toggle extends HasExecutableCommands 
{
	public boolean isToggle();
	public Executable getNextCommand();
}
