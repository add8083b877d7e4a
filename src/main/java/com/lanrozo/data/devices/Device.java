package com.lanrozo.data.devices;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One device entry of devices.xml. The Path child is written only while it is linked to a gateway
 * (see PathConverter), so it is optional and starts empty.
 */
@Root(name = "Device")
public class Device {

	@Attribute(name = "id", required = false)
	protected Long id;

	@Attribute(name = "name", required = false)
	protected String name;

	@Attribute(name = "useForVolumeControl", required = false)
	protected boolean useForVolumeControl;

	@Element(name = "Path", required = false)
	protected Path path = new Path();

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Path getPath() {
		if (path == null) {
			path = new Path();
		}
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public boolean getUseForVolumeControl() {
		return useForVolumeControl;
	}

	public void setUseForVolumeControl(boolean useForVolumeControl) {
		this.useForVolumeControl = useForVolumeControl;
	}
}
