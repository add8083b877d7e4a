/*
 * Wake-on-LAN element whose only data is a required MAC address attribute; getCommandInformation
 * turns it into a command marked as wake-on-LAN, and setVariable lets a runtime variable replace
 * the address.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * represents the WakeOnLan element; implements the wake on lan command functionality
 */
@Element(name = "WakeOnLan")
public class WakeOnLan extends BaseElement implements Executable {
	
	/**
	 * mac address attribute name
	 */
	public static final String WOL_MAC_ADDRESS = "macAddress";
	
	@Attribute(name = WOL_MAC_ADDRESS, required = true)
	protected String macAddress;

	@Override
    public CommandInformation getCommandInformation() {
        
        // Builds a new CommandInformation on each call; only the wake-on-LAN flag and the MAC
        // address are set here.
        CommandInformation ret = new CommandInformation();
        ret.setWakeOnLan(true);
        ret.setMacAddress(macAddress);
        
        return ret;
    }

	/**
	 * 
	 * @return mac address
	 */
	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	@Override
    public List<String> setVariable(String varName, String varValue) {

        List<String> fieldNames = new ArrayList<String>();
        
        for (Variable variable : this.getVariables()) {
            String objVarField = variable.getName();
            String objVarName = variable.getValue();
            // This level handles only the macAddress binding; the parent's bindings run afterwards
            // and their field names are appended.
            if (objVarName.equals(varName)){
            	if (objVarField.equals(WakeOnLan.WOL_MAC_ADDRESS)) {
            		this.setMacAddress(varValue);
            		fieldNames.add(objVarField);
            	}
            }
        }

        fieldNames.addAll(super.setVariable(varName, varValue));

        return fieldNames;
    }

}
