/*
 * Base for controllable automation modules, which keep their settings in the inherited config map.
 * The constructor turns fontBold and fontSize into typed values, copies the remaining attributes
 * as strings and stamps a process-wide sequential module id. Device, gateway and path lookups all
 * start from the command's recipient id, resolved against the devices.xml model from the shared
 * data manager. sendData passes module data to the application's command handler instead of
 * sending it directly, and getAutomationId and requiresConductor choose their behaviour from the
 * vendor string.
 */
package com.lanrozo.data.panel.modules;

import android.os.Handler;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.InteractsWithDevice;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.network.IPGateway;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.modules.GatewayService;
import com.lanrozo.modules.GatewayServiceInterface;
import com.lanrozo.operations.CommandExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * abstract class that all controllable modules extend
 *
 */
public abstract class AutomationModule extends ModuleElement implements InteractsWithDevice, GatewayServiceInterface{

    public static final String AUTOMATION_MODULE_ADDRESS = "address";
    public static final String AUTOMATION_MODULE_AUTOMATION_ID = "automationId";
    public static final String AUTOMATION_MODULE_COMPONENT_NUMBER = "componentNumber";
    public static final String AUTOMATION_MODULE_DRAPE_STYLE = "drapeStyle";
    public static final String AUTOMATION_MODULE_FONT = "font";
    public static final String AUTOMATION_MODULE_FONT_BOLD = "fontBold";
    public static final String AUTOMATION_MODULE_FONT_SIZE = "fontSize";
    public static final String AUTOMATION_MODULE_INTEGRATION_ID = "integrationId";
    public static final String AUTOMATION_MODULE_NODE_ID = "nodeId";
    public static final String AUTOMATION_MODULE_SCALE = "scale";
    public static final String AUTOMATION_MODULE_SCENE_NUMBER = "sceneNumber";
    public static final String AUTOMATION_MODULE_TEXT_ALIGNMENT = "textAlignment";
    public static final String AUTOMATION_MODULE_TEXT_COLOR = "textColor";
    public static final String AUTOMATION_MODULE_VENDOR = "vendor";

    /**
     * Of these, only Leviton, Vera and ISY are compared in this class, by exact case-sensitive
     * equals against the config's vendor value.
     */
    public static final String AUTOMATION_MODULE_VENDOR_ESI = "ESI";
    public static final String AUTOMATION_MODULE_VENDOR_HAI = "HAI";
    public static final String AUTOMATION_MODULE_VENDOR_ISY = "ISY";
    public static final String AUTOMATION_MODULE_VENDOR_LEVITON = "Leviton";
    public static final String AUTOMATION_MODULE_VENDOR_LUTRON = "Lutron";
    public static final String AUTOMATION_MODULE_VENDOR_NEST = "Nest";
    public static final String AUTOMATION_MODULE_VENDOR_RADIO_THERMOSTAT = "Radio Thermostat";
    public static final String AUTOMATION_MODULE_VENDOR_VERA = "Vera";
    public static final String AUTOMATION_MODULE_INDEX_NUMBER = "indexNumber";
    /**
     * updates tracker for unique ids of created modules
     * counter is used to create a unique ids
     */
    private static int moduleIdCounter = 0;
    
    /**
     * member used to store this modules key
     */
    private String modId = "";

    AutomationModule(Map<String, String> attributes, Command comm) {
        super(attributes, comm);

        try {
            // Removing the key from attributes before the putAll below keeps the typed Boolean
            // from being overwritten by the raw string, and it also changes the caller's map;
            // parseBoolean never throws, so a missing or unusual value simply becomes false.
            config.put(AUTOMATION_MODULE_FONT_BOLD, Boolean.parseBoolean(attributes.remove(AUTOMATION_MODULE_FONT_BOLD)));
        } catch (Exception e) {
            config.put(AUTOMATION_MODULE_FONT_BOLD, false);
        }

        try {
            // parseInt throws on null or non-numeric text such as "large", and the catch then
            // stores the default of 12.
            config.put(AUTOMATION_MODULE_FONT_SIZE, Integer.parseInt(attributes.remove(AUTOMATION_MODULE_FONT_SIZE)));
        } catch (Exception e) {
            config.put(AUTOMATION_MODULE_FONT_SIZE, 12);
        }

        // Every remaining attribute is stored as its raw string value, which is why the subclasses
        // can cast vendor, address and node id to String.
        config.putAll(attributes);
        
        // Runs last and uses up one counter value per construction, so across all these subclasses
        // the first module built gets "1", the next "2", and so on.
        this.setModuleId();
    }

    @Override
    public Map<String, String> getXMLAttributes() {
    	
        Map<String, String> ret = super.getXMLAttributes();
        
        // String.valueOf turns a missing entry into the four-letter text "null", which is what
        // goes into the map for an absent font.
        ret.put(AUTOMATION_MODULE_FONT, String.valueOf(config.get(AUTOMATION_MODULE_FONT)));
        ret.put(AUTOMATION_MODULE_FONT_BOLD, String.valueOf(config.get(AUTOMATION_MODULE_FONT_BOLD)));
        ret.put(AUTOMATION_MODULE_FONT_SIZE, String.valueOf(config.get(AUTOMATION_MODULE_FONT_SIZE)));
        ret.put(AUTOMATION_MODULE_TEXT_ALIGNMENT, String.valueOf(config.get(AUTOMATION_MODULE_TEXT_ALIGNMENT)));
        ret.put(AUTOMATION_MODULE_TEXT_COLOR, String.valueOf(config.get(AUTOMATION_MODULE_TEXT_COLOR)));

        return ret;
    }

    /**
     * These are the same five keys that getXMLAttributes writes explicitly.
     */
    @Override
    public Collection<String> getIgnoredConfigKeys() {
        //get ignored keys for parent class
        Collection<String> attributes = super.getIgnoredConfigKeys();
        //add any keys from this level
        attributes.add(AUTOMATION_MODULE_FONT);
        attributes.add(AUTOMATION_MODULE_FONT_BOLD);
        attributes.add(AUTOMATION_MODULE_FONT_SIZE);
        attributes.add(AUTOMATION_MODULE_TEXT_ALIGNMENT);
        attributes.add(AUTOMATION_MODULE_TEXT_COLOR);
        //return accumulated list of attributes to ignore
        return attributes;
    }

    @Override
    public Collection<? extends Device> getDevices() {
        // The devices model is fetched before the recipient check, so the lookup happens even when
        // there is no recipient.
        Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");

        Collection<Device> devicesInteractedWith = new ArrayList<Device>();

        if(command != null && command.getRecipient() != null) {
            Device device = devices.getDevice(command.getRecipient().getId());

            if(device != null) {
                devicesInteractedWith.add(device);
            }
        }

        if(devicesInteractedWith.size() <= 0)
            devicesInteractedWith = Collections.emptyList();

        return devicesInteractedWith;
    }

	@Override
	public Gateway getGateway() {
		Gateway gate = null;
		// Gives null when there is no command, no recipient, no matching device or no gateway on
		// the device's path.
		if(command != null && command.getRecipient() != null){
        	if(command.getRecipient() != null){
        		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        		Device dev = devices.getDevice(command.getRecipient().getId());
        		if(dev != null){
        			if(dev.getPath().getGateway() != null)
        				gate = dev.getPath().getGateway();
        		}
        	}
		}
        return gate;
	}

	@Override
	public Map<String, Object> getGatewayInfo() {

        Map<String,Object> gateinfo = new HashMap<String,Object>();
        
        Gateway gate = null;
		// When no gateway is found the map stays empty, so callers test for emptiness rather than
		// for null.
		if(command != null && command.getRecipient() != null){
        	if(command.getRecipient() != null){
        		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        		Device dev = devices.getDevice(command.getRecipient().getId());
        		if(dev != null){
        			if(dev.getPath().getGateway() != null){
        				gate = dev.getPath().getGateway();
        				
        				gateinfo.put("gatewayType", gate.getGatewayType());
        				gateinfo.put("gatewayName", gate.getName());
        				gateinfo.put("ipAddress", gate.getHostAddress());
        				gateinfo.put("port", gate.getPort());
        				
        				// Only CONNECTED and NOT_CONNECTED are mapped; any other status leaves
        				// connectionStatus out of the map.
        				if(gate.getConnectionStatus() == ConnectionStatus.CONNECTED){
        					gateinfo.put("connectionStatus", "connected");
        				}else if(gate.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED){
        					gateinfo.put("connectionStatus", "disconnected");
        				}
        				
        				// IP gateways add their username, password and authenticated flag as a
        				// string; serialNumber is added only for a Nest gateway that is also an
        				// IPGateway.
        				if(IPGateway.class.isInstance(gate)){
        					gateinfo.put("username", ((IPGateway)gate).getUsername());
            				gateinfo.put("password", ((IPGateway)gate).getPassword());
            				gateinfo.put("authenticated", String.valueOf(((IPGateway)gate).isAuthenticated()));
            				if(NestGateway.class.isInstance(gate)){
            					gateinfo.put("serialNumber", ((NestGateway)gate).getSerialNumber());
            				}
        				}
        			}
        		}
        	}
		}
		return gateinfo;
	}

	@Override
	public boolean sendData(Object data, Map<String, Object> otherParams) {
		 // Posts a COMMAND_MODULE message that carries the data, the extra parameters and the
		 // recipient id to the application's command handler, so delivery happens later on that
		 // handler's thread.
		 if(command != null && command.getRecipient() != null){
			 if(command.getRecipient() != null){
				 Handler handler = GlobalApplication.getApplication().getCommandHandler();
				 GatewayService.ModuleCommandInfo moduleSendData = new GatewayService.ModuleCommandInfo();
				 moduleSendData.data = data;
				 moduleSendData.otherParams = otherParams;
				 moduleSendData.recipient = command.getRecipient().getId();
				 
				 // COMMAND_MODULE: module data for the gateway service
				 handler.sendMessage(handler.obtainMessage(CommandExecutor.CommandTypes.COMMAND_MODULE, moduleSendData));
			 }
		 }
		 
		// Returns false whether or not a message was posted, so the result does not report
		// delivery.
		return false;
	}

	@Override
	public Path getDevicePath() {
		Path recipPath = null;
		// Needs only the device's path, not its gateway; null covers every missing step along the
		// way.
		if(command != null && command.getRecipient() != null){
			if(command.getRecipient() != null){
				Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        		Device dev = devices.getDevice(command.getRecipient().getId());
        		if(dev != null){
        			if(dev.getPath() != null)
        				recipPath = dev.getPath();
        		}
			}
		}
		return recipPath;
	}

	@Override
    public String getAutomationId() {
		
		// The parent's result is used as a config key, not as the id itself, unless the vendor
		// checks below choose another key.
		String key = super.getAutomationId();
    	
        // For example, vendor "Vera" with module type "keypadbutton" reads sceneNumber and other
        // Vera types read automationId; ISY "scene" reads sceneNumber and other ISY types read
        // address; Leviton reads nodeId.
        if (String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_LEVITON))
            key = AUTOMATION_MODULE_NODE_ID;
        else if (String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_VERA))
            if(this.getModuleType().equals("keypadbutton"))
                key = AUTOMATION_MODULE_SCENE_NUMBER;
            else
                key = AUTOMATION_MODULE_AUTOMATION_ID;
        else if (String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_ISY))
            if(this.getModuleType().equals("scene"))
                key = AUTOMATION_MODULE_SCENE_NUMBER;
            else
                key = AUTOMATION_MODULE_ADDRESS;

        
        // A missing key yields the text "null", not a null reference.
        return String.valueOf(config.get(key));
        
    }
	
    @Override
    public boolean requiresConductor(){
    	// True for exactly the three vendors that get special keys in getAutomationId;
    	// ConductorModule overrides this to return false.
    	return (String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_LEVITON))
            ||(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_VERA))
            ||(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_ISY));
    	
    }

	@Override
	public String getModuleId() {
		return this.modId;
	}

	@Override
	public void setModuleId() {
		// Each call takes a new number, so calling setModuleId again gives this module a different
		// id.
		this.modId = AutomationModule.getNextModuleId();
	}
	
	/**
	 * is used to get new key for a module created
	 * keys are controlled by class by static values
	 * @return the next module key
	 */
	public static String getNextModuleId(){
		// The pre-increment means the first id handed out is "1"; the counter only ever grows, so
		// ids are never reused.
		return String.valueOf(++AutomationModule.moduleIdCounter);
	}

}
