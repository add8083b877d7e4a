/*
 * Describes command elements with separate push and release commands.
 */
package com.lanrozo.data.panel;

public interface PushRelease extends HasExecutableCommands 
{
	public boolean isPushRelease();
	public Executable getPushCommand();
	public Executable getReleaseCommand();
}
