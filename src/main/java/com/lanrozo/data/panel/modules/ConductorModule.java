/*
 * Conductor automation module, built like the other automation modules but marked as a conductor
 * and never needing one itself. Its vendor can be changed after construction. Its id comes from
 * its own static counter instead of the one AutomationModule assigns.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.panel.Command;

import java.util.Map;

public class ConductorModule extends AutomationModule {
    public static final String CONDUCTOR_MODULE_TYPE = "conductor";

    /**
     * Shared by all ConductorModule instances; the pre-increment in getModuleId makes the first
     * conductor id "1".
     */
    public static int conductorId = 0;

    private String conductorModuleId;

    /**
     * The superclass constructor still takes a value from AutomationModule's counter, even though
     * getModuleId here does not use it.
     */
    public ConductorModule(Map<String, String> attributes, Command comm) {
    	super(attributes, comm);
    }
    
    /**
     * Overwrites the vendor entry in config, which changes what getVendor returns from then on.
     */
    public void setVendor(String value){
        this.config.put(AUTOMATION_MODULE_VENDOR, value);
    }

    @Override
    public String getModuleType() {
        return CONDUCTOR_MODULE_TYPE;
    }

    @Override
    public String getModuleRoot() {
        return "";
    }

    @Override
    public String getVendor() {
        return (String) config.get(AUTOMATION_MODULE_VENDOR);
    }

    @Override
    public String getModuleAddress() {
        return (String) config.get(AUTOMATION_MODULE_ADDRESS);
    }

    @Override
    public String getModuleNodeId() {
        return (String) config.get(AUTOMATION_MODULE_NODE_ID);
    }
    
    @Override
    public String getModuleId() {
    	// The counter is incremented on the first call only, so repeated calls on one instance
    	// return the same id.
    	if (conductorModuleId == null) {
    		conductorModuleId = String.valueOf((++ConductorModule.conductorId));
    	}
    	return conductorModuleId;
    }
    
    @Override
    public boolean requiresConductor(){
    	return false;
    }

	@Override
	public boolean isConductor() {
		return true;
	}
    
}
