/*
 * Contract for anything that can list the devices it interacts with.
 */
package com.lanrozo.data.panel;

import com.lanrozo.data.devices.Device;

import java.util.Collection;

public interface InteractsWithDevice {
	public Collection<? extends Device> getDevices ();
}
