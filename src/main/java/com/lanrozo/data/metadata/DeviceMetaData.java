/*
 * Describes one device for the DeviceMetaData element: optional identity attributes plus four
 * optional nested sections for IP, HTTP, serial and discovery settings. Getters for the nested
 * sections create and keep an empty section when none was read, so callers can read or fill them
 * without null checks. Connection types are stored as one comma-separated attribute and split into
 * a list on demand.
 */
package com.lanrozo.data.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "DeviceMetaData")
public class DeviceMetaData {

	/**
	 * Every attribute is optional, so any of these fields may be null after reading.
	 */
	@Attribute(name = "id",required = false)
	protected Long id;
	
	@Attribute(name = "name",required = false)
	protected String name;
	
	@Attribute(name = "manufacturer",required = false)
	protected String manufacturer;
	
	@Attribute(name = "model",required = false)
	protected String model;
	
	@Attribute(name = "parentId",required = false)
	protected String parentId;
	
	@Attribute(name = "deviceType",required = false)
	protected String deviceType;
	
	@Attribute(name = "connectionTypes",required = false)
	protected String connectionTypes;
	
	@Element(name = "IPMetaData",required = false)
	protected IPMetaData iPMetadata;
	
	@Element(name = "HTTPMetaData",required = false)
	protected HTTPMetaData httpMetaData;
	
	@Element(name = "SerialMetaData",required = false)
	protected SerialMetaData serialMetaData;
	
	/**
	 * The XML name is DiscoveryMetaData while the type is DiscoveryMetadata; only the element name
	 * matters when reading.
	 */
	@Element(name = "DiscoveryMetaData",required = false)
	protected DiscoveryMetadata discoveryMetadata;

	
	public Long getId() {
		return id;
	}
	
	public void setId(Long value) {
		this.id = value;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
	
	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String value) {
		this.manufacturer = value;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String value) {
		this.model = value;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String value) {
		this.parentId = value;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String value) {
		this.deviceType = value;
	}

	public String getConnectionTypes() {
		return connectionTypes;
	}
	
	/**
	 * Splits on commas and any whitespace around them, e.g. "IP , Serial" gives [IP, Serial]. With
	 * no attribute an empty, growable list is returned; otherwise Arrays.asList gives a fixed-size
	 * list, and an empty string yields one empty element.
	 */
	public List<String> getConnectionTypesArray(){
		List<String> deviceConnectionTypes = new ArrayList<String>();
		if(getConnectionTypes() != null){
			deviceConnectionTypes = Arrays.asList(getConnectionTypes().split("\\s*,\\s*"));
		}
		return deviceConnectionTypes;
	}

	public void setConnectionTypes(String connectionTypes) {
		this.connectionTypes = connectionTypes;
	}

	public IPMetaData getIPMetadata() {
		// A lazily created section is kept in the field, so later calls return the same object and
		// edits to it stick.
		if(iPMetadata == null){
			iPMetadata = new IPMetaData();
		}
		return iPMetadata;
	}

	public void setIPMetadata(IPMetaData iPMetadata) {
		this.iPMetadata = iPMetadata;
	}

	public HTTPMetaData getHttpMetaData() {
		if(httpMetaData == null){
			httpMetaData = new HTTPMetaData();
		}
		return httpMetaData;
	}

	public void setHttpMetaData(HTTPMetaData httpMetaData) {
		this.httpMetaData = httpMetaData;
	}

	public SerialMetaData getSerialMetaData() {
		if(serialMetaData == null){
			serialMetaData = new SerialMetaData();
		}
		return serialMetaData;
	}

	public void setSerialMetaData(SerialMetaData serialMetaData) {
		this.serialMetaData = serialMetaData;
	}

	public DiscoveryMetadata getDiscoveryMetadata() {
		if(discoveryMetadata == null){
			discoveryMetadata = new DiscoveryMetadata();
		}
		return discoveryMetadata;
	}

	public void setDiscoveryMetadata(DiscoveryMetadata discoveryMetadata) {
		this.discoveryMetadata = discoveryMetadata;
	}

}
