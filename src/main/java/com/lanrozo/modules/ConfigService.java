/*
 * Answers getModuleConfig by returning the map given at construction through the responder; other
 * methods get no reply.
 */
package com.lanrozo.modules;

import android.os.Build;

import java.util.Map;

public class ConfigService implements JavascriptService{

    public static final String CONFIG_SERVICE =  "config";
    private static final String GET_MODULE_CONFIG =  "getModuleConfig";

    private Map<String, Object> config;

    public ConfigService(Map<String, Object> config) {
        this.config = config;
    }

    @Override
    public void processAction(String method, String params, JavascriptModule module, ActionResponder responder) {
        if (method.equalsIgnoreCase(GET_MODULE_CONFIG)){
            // Background is turned off on API level 13 and below
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2){
                // This writes into the caller's map itself, so the string value false stays set
                // for later reads of that map.
                config.put("showBackground", "false");
            }
            responder.onSuccess(config);
        }
    }

    @Override
    public void destroy() {

    }
}
