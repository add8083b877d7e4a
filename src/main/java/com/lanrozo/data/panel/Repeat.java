/*
 * Describes command elements that may repeat, with a repeat delay.
 */
package com.lanrozo.data.panel;

public interface Repeat extends HasExecutableCommands 
{
	public boolean isRepeatable();
	public double getRepeatDelay();
}
