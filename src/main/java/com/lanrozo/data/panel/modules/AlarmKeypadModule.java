/*
 * Alarm keypad automation module that reports the fixed type "alarmkeypad" and an empty root, and
 * reads its vendor, address and node id from the config map that AutomationModule's constructor
 * fills from the element's attributes.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Alarm Keypad Module element
 */
@Root(name=AlarmKeypadModule.ALARM_KEYPAD_MODULE)
@Convert(value = ModuleElementConverter.AlarmKeypadModuleConverter.class)
public class AlarmKeypadModule extends AutomationModule {

    public static final String ALARM_KEYPAD_MODULE = "AlarmKeypadModule";

    public static final String ALARM_KEYPAD_MODULE_TYPE = "alarmkeypad";

    /**
     * Construction is left entirely to AutomationModule, which parses the font settings and
     * assigns the next module id.
     */
    public AlarmKeypadModule(Map<String, String> attributes, Command comm) {
        super(attributes, comm);
    }

    @Override
    public String getModuleType() {
        return ALARM_KEYPAD_MODULE_TYPE;
    }

    @Override
    public String getModuleRoot() {
        return "";
    }

    @Override
    public String getVendor() {
        // Each accessor casts the config entry to String; a key absent from the attributes yields
        // null.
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
