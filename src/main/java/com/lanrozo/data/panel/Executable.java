/*
 * Implemented by each runnable panel item to describe itself as CommandInformation.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

public interface Executable {
	public CommandInformation getCommandInformation();
}
