/*
 * Contract for a single action whose run step may throw any exception to its caller.
 */
package com.lanrozo.operations;

public interface PostSyncAction {

	public void run() throws Exception;
	
}
