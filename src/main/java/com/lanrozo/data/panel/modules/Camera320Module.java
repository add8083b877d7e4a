/*
 * Camera automation module for the 320 variant, with the fixed type "camera" and an empty root;
 * vendor, address and node id are read from the config map set up by AutomationModule's
 * constructor.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Camera 320 Module element
 */
@Root(name=Camera320Module.CAMERA_320_MODULE)
@Convert(value = ModuleElementConverter.Camera320ModuleConverter.class)
public class Camera320Module extends AutomationModule {
    public static final String CAMERA_320_MODULE = "Camera320Module";

    /**
     * This is the same string as Camera640Module's type, so getModuleType alone cannot tell the
     * two camera modules apart; their root element names can.
     */
    public static final String CAMERA_320_MODULE_TYPE = "camera";

    public Camera320Module(Map<String, String> attributes, Command comm) {
        super(attributes, comm);
    }

    @Override
    public String getModuleType() {
        return CAMERA_320_MODULE_TYPE;
    }

    @Override
    public String getModuleRoot() {
        return "";
    }

    @Override
    public String getVendor() {
        // Null when the attributes carried no vendor.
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
