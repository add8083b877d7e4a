/*
 * Holds DeviceMetaData entries under a DeviceMetaDatas root and finds one by numeric id, by name,
 * or by id with the name as fallback.
 */
package com.lanrozo.data.metadata;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "DeviceMetaDatas")
public class DeviceMetaDatas {

	@ElementList(inline = true, required = false, entry = "DeviceMetaData")
	protected List<DeviceMetaData> deviceMetaData;

	public List<DeviceMetaData> getDeviceMetaData() {
		// Returns an immutable empty list when nothing was read, which lets the lookups below loop
		// without a null check.
		return deviceMetaData == null ? Collections.<DeviceMetaData>emptyList() : deviceMetaData;
	}

	public DeviceMetaData getMetadata(Long deviceIdentifier) {
		for (DeviceMetaData d : getDeviceMetaData()) {
			// Entries without an id are skipped, and a null argument matches nothing because
			// equals(null) is false.
			if (d.getId() != null && d.getId().equals(deviceIdentifier)) {
				return d;
			}
		}
		return null;
	}

	public DeviceMetaData getMetadata(String deviceIdentifier) {
		for (DeviceMetaData d : getDeviceMetaData()) {
			if (d.getName() != null && d.getName().equals(deviceIdentifier)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Tries the id first and falls back to the name only when no id matches; in each search the
	 * first match in list order wins.
	 */
	public DeviceMetaData getMetadata(Long deviceId, String deviceName) {
		DeviceMetaData d = getMetadata(deviceId);
		if (d == null) {
			d = getMetadata(deviceName);
		}
		return d;

	}
}
