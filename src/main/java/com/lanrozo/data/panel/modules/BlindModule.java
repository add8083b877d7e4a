/*
 * Blind automation module with the fixed type "blind" and an empty root; its vendor, address and
 * node id come from the config map filled by AutomationModule's constructor.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Blind Module element
 */
@Root(name = BlindModule.BLIND_MODULE)
@Convert(value = ModuleElementConverter.BlindModuleConverter.class)
public class BlindModule extends AutomationModule {
    public static final String BLIND_MODULE = "BlindModule";

    /**
     * Unlike the other modules' type constants this one is private, so outside code can reach it
     * only through getModuleType.
     */
    private static final String BLIND_MODULE_TYPE = "blind";

    public BlindModule(Map<String, String> attributes, Command c) {
        super(attributes, c);
    }

    @Override
    public String getModuleType() {
        return BLIND_MODULE_TYPE;
    }

    @Override
    public String getModuleRoot() {
        return "";
    }

    @Override
    public String getVendor() {
        // A config key missing from the attributes gives null here.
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
}
