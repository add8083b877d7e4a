/*
 * Caches one ConductorService per vendor name in a static map created on first use.
 * getConductorService builds services only for the Leviton, Vera and ISY vendors and returns null
 * for any other. clearAllServices drops the map, so the next request starts fresh.
 */
package com.lanrozo.modules;

import com.lanrozo.data.devices.Path;
import com.lanrozo.gateways.Gateway;

import java.util.HashMap;
import java.util.Map;

public class ConductorFactory {

    public static Map<String, ConductorService> servicesMap;

    public static ConductorService getConductorService(Gateway g, Path p, String vendor) {
        if (servicesMap == null){
            servicesMap = new HashMap<>();
        }

        ConductorService service = null;

        // vendor must not be null, since equals is called on it.
        if (vendor.equals(ConductorService.LEVITON_CONDUCTOR_SERVICE) || vendor.equals(ConductorService.VERA_CONDUCTOR_SERVICE) || vendor.equals(ConductorService.ISY_CONDUCTOR_SERVICE)) {
            service = createService(g, p, vendor);
        }
        return service;
    }

    public static void clearAllServices() {
        if (servicesMap != null) {
            servicesMap.clear();
            servicesMap = null;
        }
    }

    public static ConductorService createService(Gateway g, Path p, String vendorName) {
        // The gateway and path are used only when a vendor's service is first built; later calls
        // return the cached service. servicesMap must already exist, which getConductorService
        // ensures.
        if (servicesMap.get(vendorName) == null){
            ConductorService service = new ConductorService(g, p, vendorName);
            servicesMap.put(vendorName, service);
        }
        return servicesMap.get(vendorName);
    }

}
