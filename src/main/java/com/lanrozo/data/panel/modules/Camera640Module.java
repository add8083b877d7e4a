/*
 * Camera automation module for the 640 variant, with the fixed type "camera" and an empty root;
 * vendor, address and node id come from the config map filled by AutomationModule's constructor.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Camera 640 Module element
 */
@Root(name=Camera640Module.CAMERA_640_MODULE)
@Convert(value = ModuleElementConverter.Camera640ModuleConverter.class)
public class Camera640Module extends AutomationModule {
    public static final String CAMERA_640_MODULE = "Camera640Module";

    /**
     * This is the same value as Camera320Module's type, so code that needs to tell the variants
     * apart must use the root element name instead.
     */
    public static final String CAMERA_640_MODULE_TYPE = "camera";

    public Camera640Module(Map<String, String> attributes, Command comm) {
        super(attributes, comm);
    }

    @Override
    public String getModuleType() {
        return CAMERA_640_MODULE_TYPE;
    }

    @Override
    public String getModuleRoot() {
        return "";
    }

    @Override
    public String getVendor() {
        // Casts the raw attribute to String; null if none was given.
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
