package com.lanrozo.remote;

/**
 * Thrown by MinionServer calls once the remote box client has been stopped or lost its box.
 */
public class RemoteServerStoppedException extends Exception {
	private static final long serialVersionUID = 1L;

	public RemoteServerStoppedException() {
		super("The remote box is not in use");
	}
}
