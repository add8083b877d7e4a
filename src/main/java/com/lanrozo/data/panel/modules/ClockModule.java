/*
 * Clock module that extends ModuleElement directly instead of AutomationModule, so it gets no font
 * parsing, no device or gateway lookups and no numbered id. Vendor, address and node id are read
 * from config with literal keys that match AutomationModule's constant values.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Clock Module element
 */
@Root(name=ClockModule.CLOCK_MODULE)
@Convert(value = ModuleElementConverter.ClockModuleConverter.class)
public class ClockModule extends ModuleElement {

    public static final String CLOCK_MODULE = "ClockModule";

    public static final String CLOCK_MODULE_TYPE = "clock";

    /**
     * member used to store this modules key
     */
    private String modId = "";
    
    public ClockModule(Map<String, String> attributes, Command c) {
        super(attributes, c);
    }

    @Override
    public String getModuleType() {
        return CLOCK_MODULE_TYPE;
    }

    @Override
    public String getModuleRoot() {
        return "";
    }

    @Override
    public String getVendor() {
        // Casts the entry to String; null if the key is absent.
        return (String) config.get("vendor");
    }

    @Override
    public String getModuleAddress() {
        return (String) config.get("address");
    }

    @Override
    public String getModuleNodeId() {
        return (String) config.get("nodeId");
    }

	/**
	 * Returns "" whatever modId holds; setModuleId below only ever writes "" as well.
	 */
	@Override
	public String getModuleId() {
		//clock module has no key
		return "";
	}

	@Override
	public void setModuleId() {
		this.modId = "";
	}
	
}
