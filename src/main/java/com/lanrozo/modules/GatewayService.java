/*
 * Bridges a JavaScript module to a gateway's outgoing and incoming data. processAction handles
 * four method names, compared without case: getInfo answers with the module's gateway info, send
 * passes a payload to the module's sendData, and register/unregister attach or drop the one
 * responder for incoming bytes. The gateway feeds bytes in through onReceiveData. While no
 * responder is registered the bytes pile up in a buffer, which is handed over in one onStart call
 * at registration and then emptied. destroy drops the responder and removes this object from the
 * gateway under the path it was built with.
 */
package com.lanrozo.modules;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lanrozo.data.devices.Path;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.json.GsonProvider;
import com.lanrozo.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GatewayService implements JavascriptService, FeedbackProcessor.FeedbackDataProcessor{

    private static final String LOG_TAG = GatewayService.class.getSimpleName();

    public static final String GATEWAY_SERVICE = "gateway";

    protected static final String GATEWAY_SERVICE_GET_INFO = "getInfo";
    protected static final String GATEWAY_SERVICE_SEND = "send";
    protected static final String GATEWAY_SERVICE_REGISTER_RECEIVE_CALLBACK = "registerReceiveCallback";
    protected static final String GATEWAY_SERVICE_UNREGISTER_RECEIVE_CALLBACK = "unregisterReceiveCallback";
    protected static final String GATEWAY_SERVICE_PARAM_DATA = "data";

    public static final int SERVICE_ERROR = 100;

    public static final String SERVICE_ERROR_INVALID_PARAM_STR =
            "Invalid parameter";
    public static final String SERVICE_ERROR_NO_VALUE_STR =
            "No value";

    /**
     * Error codes are SERVICE_ERROR plus an offset, so this is "101" and the no-value code below
     * is "102".
     */
    public static final String SERVICE_ERROR_INVALID_PARAM =
            String.valueOf(SERVICE_ERROR + 1);

    public static final String SERVICE_ERROR_NO_VALUE =
            String.valueOf(SERVICE_ERROR + 2);
    /**
     * Only one receive responder is held at a time; registering again replaces it without
     * finishing the previous one.
     */
    protected ActionResponder receiveResponder;

    /**
     * Holds bytes that arrive while no responder is registered; onReceiveData writes it, and the
     * register branch reads it and then resets it.
     */
    private ByteArrayOutputStream receivedDataBuffer = new ByteArrayOutputStream();

    private Gateway gateway;
    private Path path;

    public static class ModuleCommandInfo {
        public Long recipient;
        public Object data;
        public Map<String,Object> otherParams;
    }

    public GatewayService(Gateway gateway, Path path) {
        this.gateway = gateway;
        this.path = path;

        if (gateway != null)
            gateway.addFeedbackDataProcessor(this, path);
    }

    public GatewayService(Gateway gateway, Path path,
                          boolean requiresConductor, boolean isConductor) {
        this.gateway = gateway;
        this.path = path;

        if (gateway != null) {
            // Registers only when no conductor is required or this instance is the conductor; with
            // requiresConductor true and isConductor false, no feedback processor is added.
            if (!requiresConductor || isConductor)
                gateway.addFeedbackDataProcessor(this, path);
        }
    }

    @Override
    public void processAction(String method, String params, JavascriptModule module,
                              ActionResponder responder) throws RuntimeException {
        // Rejects any module that does not implement GatewayServiceInterface before any method
        // name is looked at.
        if (!GatewayServiceInterface.class.isInstance(module))
            throw new IllegalArgumentException("Module must implement GatewayServiceInterface to use GatewayService");
        GatewayServiceInterface gatewayServiceInterface = (GatewayServiceInterface) module;

        Log.v(LOG_TAG, "Process Action Gateway Service\n\tMethod : " + method + "\n\tParams : " + params);
        // A method name that matches none of the four branches is ignored, and the responder is
        // not called.
        if (method.equalsIgnoreCase(GATEWAY_SERVICE_GET_INFO)) {
            responder.onSuccess(gatewayServiceInterface.getGatewayInfo());
        } else if (method.equalsIgnoreCase(GATEWAY_SERVICE_SEND)) {
            Log.d(LOG_TAG, "Module wants to send");
            // The typed byte-payload parse is tried first and is sent with empty extras; any
            // exception thrown in this block switches to the generic map path below.
            try {
                ActionResponder.ModuleSendDataBytes receivedData =
                        ActionResponder.ModuleSendDataBytes.fromJsonString(params);
                ((GatewayServiceInterface) module).sendData(receivedData.getData(), new HashMap<String, Object>());
            } catch (Exception e2) {
                // Fall back to a generic map: "data" is sent, the remaining entries go along as extras
                Type type = new TypeToken<LinkedHashMap<String,Object>>(){}.getType();
                Map<String,Object> paramsMap =
                        GsonProvider.GSON.fromJson(params, type);
                Object data = paramsMap.get(GATEWAY_SERVICE_PARAM_DATA);
                paramsMap.remove(GATEWAY_SERVICE_PARAM_DATA);
                ((GatewayServiceInterface) module).sendData(data, paramsMap);
            }
        } else if (method.equalsIgnoreCase(GATEWAY_SERVICE_REGISTER_RECEIVE_CALLBACK)) {
            receiveResponder = responder;
            // The buffer is read before the new responder gets it and reset only afterwards, so
            // bytes buffered so far are delivered once and not again at a later registration.
            byte[] bytes = receivedDataBuffer.toByteArray();
            receiveResponder.onStart(new ActionResponder.ModuleGatewayDataResponse(
                    bytes
            ));
            receivedDataBuffer.reset();
        } else if (method.equalsIgnoreCase(GATEWAY_SERVICE_UNREGISTER_RECEIVE_CALLBACK)) {
            // onFinish is called only when a responder is present; the field is cleared either
            // way, so later data goes back into the buffer.
            if (receiveResponder != null)
                receiveResponder.onFinish(
                        null
                );
            receiveResponder = null;
        }
    }

    @Override
    public boolean onReceiveData(byte[] data) {
        if (receiveResponder != null) {
            Log.d(LOG_TAG, "Module Received : " + Utility.byteArrayToHexString(data));
            receiveResponder.onEvent(new ActionResponder.ModuleGatewayDataResponse(
                    data
            ));
        } else {
            // Without a responder the bytes are appended, so the next registration can deliver
            // them.
            try {
                receivedDataBuffer.write(data);
            } catch (IOException e) {
                Log.v(LOG_TAG, "Unknown I/O error while accumulating module data", e);
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        receiveResponder = null;
        if (gateway != null)
            gateway.removeFeedbackDataProcessor(this, path);
    }

    public String getServiceType() {
        return GatewayService.GATEWAY_SERVICE;
    }

}
