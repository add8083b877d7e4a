/*
 * Links a tile to the device its command is addressed to, so the tile can report that device's
 * gateway, connection details and path. Each lookup loads the Devices model from "devices.xml"
 * through the global data manager and matches the command recipient's id; nothing is stored
 * between calls. It extends ModuleElement directly, returns empty strings for its type-independent
 * id and root, and sendData only returns false.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.InteractsWithDevice;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.network.IPGateway;
import com.lanrozo.modules.GatewayServiceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "IntegraModule")
@Convert(value = ModuleElementConverter.IntegraModuleConverter.class)
public class IntegraModule extends ModuleElement implements GatewayServiceInterface, InteractsWithDevice
{
	public final static String INTEGRA_MODULE = "IntegraModule";
	public IntegraModule(
			Map<String, String> attributes, Command comm) {
		super(attributes, comm);
	}

	@Override
	public String getModuleType()
	{
		return "Integra";
	}

	@Override
	public String getModuleId() {
		return "";
	}

	@Override
	public String getModuleRoot() {
		return "";
	}
	
	public String getVendor()
	{
		return (String)config.get("vendor");
	}

	public String getModuleAddress()
	{
		return (String)config.get("address");
	}

	public String getModuleNodeId()
	{
		return (String)config.get("nodeId");
	}

	/**
	 * Does nothing, so getModuleId stays an empty string.
	 */
	@Override
	public void setModuleId() {
	}

	@Override
	public Collection<? extends Device> getDevices() {
		Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		Collection<Device> devicesInteractedWith = new ArrayList<Device>();
		Device device = devices.getDevice(command.getRecipient().getId());
		if(device != null){
			devicesInteractedWith.add(device);
		}
		// When no device matched, the list is replaced by Collections.emptyList(). That list
		// cannot be added to, so callers must treat the result as read-only.
		if (devicesInteractedWith.size() <= 0) {
			devicesInteractedWith = Collections.emptyList();
		}
		return devicesInteractedWith;
	}

	@Override
	public boolean sendData(Object data, Map<String, Object> otherParams) {
		return false;
	}

	@Override
	public Gateway getGateway() {
		// Stays null when the command, its recipient, the matching device or the path's gateway is
		// missing.
		Gateway gateway = null;
		if(command != null && command.getRecipient() != null && command.getRecipient() != null){
			Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
			Device device = devices.getDevice(command.getRecipient().getId());
			if(device != null && device.getPath().getGateway() != null){
				gateway = device.getPath().getGateway();
			}
		}
		return gateway;
	}
	
	@Override
	public Map<String, Object> getGatewayInfo() {
		// Keys are added only when a gateway is found, so callers get an empty map rather than
		// null.
		Map<String, Object> info = new HashMap<String, Object>();
		if(command != null && command.getRecipient() != null && command.getRecipient() != null){
			Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
			Device device = devices.getDevice(command.getRecipient().getId());
			if(device != null && device.getPath().getGateway() != null){
				Gateway gateway = device.getPath().getGateway();
				info.put("gatewayType", gateway.getGatewayType());
				info.put("gatewayName", gateway.getName());
				info.put("ipAddress", gateway.getHostAddress());
				info.put("port", gateway.getPort());
				// A status other than CONNECTED or NOT_CONNECTED leaves connectionStatus out of
				// the map.
				if(gateway.getConnectionStatus() == ConnectionStatus.CONNECTED){
					info.put("connectionStatus", "connected");
				} else if(gateway.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED){
					info.put("connectionStatus", "disconnected");
				}
				// Only IP gateways add username, password and the authenticated flag, so these
				// keys may be absent.
				if(IPGateway.class.isInstance(gateway)){
					info.put("username", ((IPGateway)gateway).getUsername());
					info.put("password", ((IPGateway)gateway).getPassword());
					info.put("authenticated", ((IPGateway)gateway).isAuthenticated());
				}
			}
		}
		return info;
	}
	
	/**
	 * Unlike getGateway, this returns the path even when the path has no gateway. It returns null
	 * when the command, recipient or device is missing.
	 */
	public Path getDevicePath(){
		Path path = null;
		if(command != null && command.getRecipient() != null && command.getRecipient() != null){
			Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
			Device device = devices.getDevice(command.getRecipient().getId());
			if(device != null && device.getPath() != null){
				path = device.getPath();
			}
		}
		return path;
	}
}
