/*
 * Holds the inline list of Device entries under a Devices XML root. It offers lookups by id, by
 * name, by id with a fallback to name, and by Path.
 */
package com.lanrozo.data.devices;

import com.lanrozo.datamanager.DataObjectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Devices")
public class Devices implements DataObjectModel {
	/**
	 * The list is optional, so a root with no entries leaves this null, and getDevice() then
	 * returns an empty list.
	 */
	@ElementList(entry="Device", inline=true, required=false)
	protected List<Device> device;

	public List<Device> getDevice() {
		return device == null ? Collections.<Device>emptyList() : device;
	}
	
	public Device getDevice(Long id){
		for (Device d : getDevice()){
			if (d.getId().equals(id)){
				return d;
			}
		}
		return null;
	}
	public Device getDevice(String name){
		for (Device d : getDevice()){
			if (d.getName().equals(name)){
				return d;
			}
		}
		return null;
	}
	/**
	 * Tries the id first; the name is used only when no device has that id.
	 */
	public Device getDevice(Long id, String name){
		Device d = getDevice(id);
		if (d == null){
			d = getDevice(name);
		}
		return d;
	}
	/**
	 * Returns a new list, empty when nothing matches. Matching goes through Path.equals, so on
	 * single-output gateways devices match whatever their channel.
	 */
	public List<Device> getDevices(Path path){
		List<Device>devices = new ArrayList<Device>();

		for (Device d: getDevice()){


			if (d.getPath().equals(path)){

				devices.add(d);
			}

		}
		return devices;
	}
	@Override
	public String getCategoryId() {
		return null;
	}
	@Override
	public String getCategoryName() {
		return null;
	}
	@Override
	public boolean isHome() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}
}
