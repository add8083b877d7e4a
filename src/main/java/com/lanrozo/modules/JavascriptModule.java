/*
 * Describes a module to the services it calls: identity, vendor, type, root, address and
 * configuration.
 */
package com.lanrozo.modules;

import java.util.Map;

public interface JavascriptModule {

    String getVendor();

    String getModuleType();

    String getModuleRoot();

    String getModuleId();

    void setModuleId();

    String getModuleNodeId();

    Map<String,Object> getConfig();

    String getModuleAddress();

}
