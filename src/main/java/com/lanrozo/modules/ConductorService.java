/*
 * Routes JavaScript module actions for one automation vendor between the modules registered with
 * it. Each registered module is paired with its own GatewayService. processAction either forwards
 * a call to the parent under another method name, delivers data to a module's receive responder,
 * or reports the registered module list. A responder kept from getRegisteredModules lets
 * updateModuleList push the list again after modules change.
 */
package com.lanrozo.modules;

import com.google.gson.reflect.TypeToken;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.json.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConductorService extends GatewayService {
    public static final String LEVITON_CONDUCTOR_SERVICE = "Leviton";
    public static final String VERA_CONDUCTOR_SERVICE = "Vera";
    public static final String ISY_CONDUCTOR_SERVICE = "ISY";

    public static final String CONDUCTOR_SERVICE_MODULE = "module";
    public static final String  CONDUCTOR_SERVICE_MODULES = "modules";
    public static final String CONDUCTOR_SERVICE_NODE_ID = "nodeId";
    public static final String CONDUCTOR_SERVICE_ADDRESS = "address";
    public static final String CONDUCTOR_SERVICE_MODULE_TYPE = "moduleType";
    public static final String CONDUCTOR_SERVICE_MODULE_ID = "moduleId";
    public static final String CONDUCTOR_SERVICE_AUTOMATION_ID = "automationId";
    public static final String CONDUCTOR_SERVICE_SCENE_NUMBER = "sceneNumber";
    public static final String CONDUCTOR_SERVICE_SEND_TO_DEVICE = "sendToDevice";
    public static final String CONDUCTOR_SERVICE_SEND_TO_MODULES = "sendToModules";
    public static final String CONDUCTOR_SERVICE_NUMBER_OF_MODULES = "numberModules";
    public static final String CONDUCTOR_SERVICE_REGISTER_FOR_FEEDBACK = "registerForFeedback";
    public static final String CONDUCTOR_SERVICE_CANCEL_POLLING = "cancelPolling";
    public static final String CONDUCTOR_SERVICE_GET_REGISTERED_MODULES = "getRegisteredModules";

    private String vendor;
    /**
     * Keys must be AutomationModule instances, since the module list casts each key to that type.
     */
    Map<JavascriptModule, GatewayService> conductables;
    /**
     * Set by getRegisteredModules and reused by updateModuleList for later list events.
     */
    private ActionResponder registerResponder;

    public ConductorService(Gateway g, Path p) {
        super(g, p);
    }

    public ConductorService(Gateway g, Path p, String vendorName) {
        super(g, p);
        setVendor(vendorName);
        conductables = new HashMap<>();
        // receiveResponder belongs to GatewayService; a new service starts with none, so send
        // fails and cancelPolling does nothing until one is set.
        receiveResponder = null;
    }

    public void setVendor(String vendorName){
        vendor = vendorName;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * Registering the same module again replaces its paired service.
     */
    public void registerModule(JavascriptModule jsModule, GatewayService gatewayService) {
        conductables.put(jsModule, gatewayService);
    }

    public void updateModuleList() {
        // Does nothing until both responders exist; the list is built in HashMap order, so module
        // order is not fixed.
        if (receiveResponder != null && registerResponder != null) {
            List<Object> moduleList = new ArrayList<>();
            Iterator it = conductables.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                AutomationModule jsModule = (AutomationModule) pairs.getKey();

                Map<String, String> info = new HashMap<>();
                info.put(CONDUCTOR_SERVICE_ADDRESS, jsModule.getModuleAddress());
                info.put(CONDUCTOR_SERVICE_NODE_ID, jsModule.getAutomationId());
                info.put(CONDUCTOR_SERVICE_MODULE_TYPE, jsModule.getModuleType());
                info.put(CONDUCTOR_SERVICE_MODULE_ID, String.valueOf(jsModule.getModuleId()));
                moduleList.add(info);
            }
            Map<String, Object> finalList = new HashMap<>();
            finalList.put(CONDUCTOR_SERVICE_MODULES, moduleList);

            registerResponder.onEvent(finalList);
        }
    }

    public void clearModuleList() {
        conductables.clear();
        // After this call, the service holds an empty module list ready for new registrations.
        conductables = new HashMap<>();
    }

    public void removeModule(JavascriptModule jsModule) {
        conductables.remove(jsModule);
    }

    @Override
    public void processAction(String method, String params, JavascriptModule module, ActionResponder responder) throws RuntimeException {

        Type type = new TypeToken<LinkedHashMap<String, Object>>() {}.getType();
        // params is parsed for every method, even ones that forward the raw string, so it must be
        // a JSON object; number values arrive as Double.
        Map<String, Object> map = GsonProvider.GSON.fromJson(params, type);
        if (method.equalsIgnoreCase(ConductorService.CONDUCTOR_SERVICE_REGISTER_FOR_FEEDBACK)) {
            // Feedback registration and device sends reuse the parent's handling under its own
            // method names.
            super.processAction("registerReceiveCallback", params, module, responder);
        } else if (method.equalsIgnoreCase(ConductorService.CONDUCTOR_SERVICE_SEND_TO_DEVICE)) {
            super.processAction("send", params, module, responder);
        } else if (method.equalsIgnoreCase(ConductorService.CONDUCTOR_SERVICE_SEND_TO_MODULES)) {
            // moduleId must be a JSON string, since a number would arrive as Double and fail this
            // cast.
            String moduleId = (String) map.get(ConductorService.CONDUCTOR_SERVICE_MODULE_ID);
            Object data = map.get("data");
            GatewayService gatewayService = findServiceWithId(moduleId);
            // With no matching module or no receive responder on it, the data is dropped and the
            // caller gets no reply.
            if (gatewayService != null && gatewayService.receiveResponder != null) {
                Map finalParams = new HashMap();
                // Vera data is wrapped in a one-element list, so {"data":5} reaches the module as
                // {"data":[5]}; other vendors get the value unchanged.
                if (vendor.equals(ConductorService.VERA_CONDUCTOR_SERVICE)) {
                    Object veraData = map.get("data");
                    List<Object> list = new ArrayList<>();
                    list.add(veraData);
                    finalParams.put("data", list);
                    // Only reached once the target module has registered a receive callback.
                    gatewayService.receiveResponder.onEvent(finalParams);
                } else {
                    finalParams.put("data", data);
                    gatewayService.receiveResponder.onEvent(finalParams);
                }
            }
        } else if (method.equalsIgnoreCase(ConductorService.CONDUCTOR_SERVICE_GET_REGISTERED_MODULES)) {
            // The responder is kept so updateModuleList can send the list again; each entry has
            // address, nodeId, moduleType and moduleId, with moduleId turned into a string.
            registerResponder = responder;
            List<Object> moduleList = new ArrayList<>();
            Iterator it = conductables.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                AutomationModule jsModule = (AutomationModule) pairs.getKey();

                Map<String, String> info = new HashMap<>();
                info.put(CONDUCTOR_SERVICE_ADDRESS, jsModule.getModuleAddress());
                info.put(CONDUCTOR_SERVICE_NODE_ID, jsModule.getAutomationId());
                info.put(CONDUCTOR_SERVICE_MODULE_TYPE, jsModule.getModuleType());
                info.put(CONDUCTOR_SERVICE_MODULE_ID, String.valueOf(jsModule.getModuleId()));
                moduleList.add(info);
            }
            Map<String, Object> finalList = new HashMap<>();
            finalList.put(CONDUCTOR_SERVICE_MODULES, moduleList);

            registerResponder.onEvent(finalList);

        } else if (method.equalsIgnoreCase("send")) {
            // Data sent from a module goes to this service's own receive responder, tagged with
            // from MODULE; without one, the caller gets a failure.
            Object dataParam = map.get("data");
            if (receiveResponder != null) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("data", dataParam);
                dataMap.put("from", "MODULE");
                receiveResponder.onEvent(dataMap);
            } else {
                Map<String, Object> errorResponse = new HashMap<String, Object>();
                errorResponse.put(SERVICE_ERROR_INVALID_PARAM, "Invalid parameter");
                responder.onFailure(errorResponse);
            }
        } else if (method.equalsIgnoreCase("registerReceiveCallback")) {
            // The module must already be registered, or the lookup returns null and the assignment
            // throws NullPointerException.
            GatewayService gatewayService = conductables.get(module);
            gatewayService.receiveResponder = responder;
        } else if (method.equalsIgnoreCase(ConductorService.CONDUCTOR_SERVICE_CANCEL_POLLING)) {
            // Does nothing until a receive responder has been set.
            if (receiveResponder != null) {
                receiveResponder.onSuccess(null);
            }
        } else {
            // Any other method falls through to the parent's handling.
            super.processAction(method, params, module, responder);
        }
    }

    /**
     * Scans every entry and keeps the last match, so with duplicate ids the result depends on
     * HashMap order; returns null when none matches.
     */
    public GatewayService findServiceWithId(String moduleId) {
        GatewayService gatewayService = null;
        Iterator it = conductables.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            if (((JavascriptModule)pairs.getKey()).getModuleId().equals(moduleId)) {
                gatewayService = (GatewayService)pairs.getValue();
            }
        }
        return gatewayService;
    }
}
