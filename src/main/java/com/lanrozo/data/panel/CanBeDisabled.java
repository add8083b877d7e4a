package com.lanrozo.data.panel;

/**
 * Implemented by elements that may be shown disabled. A true result means disable.
 */
public interface CanBeDisabled {

	/**
	 * Determines if the element should be disabled or not
	 */
	boolean shouldDisable();
}
