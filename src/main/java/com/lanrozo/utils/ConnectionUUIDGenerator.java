package com.lanrozo.utils;

import java.util.UUID;

/**
 * Gives every connection its own identifier.
 */
public class ConnectionUUIDGenerator {

	public static UUID createConnectionUUID() {
		return UUID.randomUUID();
	}
}
