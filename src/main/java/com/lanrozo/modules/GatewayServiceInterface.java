/*
 * Declares what GatewayService needs from a module: its device path and gateway, an info map for
 * getInfo, and a sendData hook that takes the payload plus extra parameters. The string constants
 * are key names and connection-status values for such maps.
 */
package com.lanrozo.modules;

import com.lanrozo.data.devices.Path;
import com.lanrozo.gateways.Gateway;

import java.util.Map;

public interface GatewayServiceInterface {

    String GATEWAY_SERVICE_PARAM_GATEWAY_NAME =
            "gatewayName";
    String GATEWAY_SERVICE_PARAM_GATEWAY_TYPE =
            "gatewayType";
    String GATEWAY_SERVICE_PARAM_GATEWAY_IP =
            "ipAddress";
    String GATEWAY_SERVICE_PARAM_GATEWAY_PORT =
            "port";
    String GATEWAY_SERVICE_PARAM_SERIAL_NUMBER =
            "serialNumber";
    String GATEWAY_SERVICE_PARAM_CONNECTION_STATUS =
            "connectionStatus";
    String GATEWAY_SERVICE_STATUS_CONNECTED =
            "connected";
    String GATEWAY_SERVICE_STATUS_CONNECTING =
            "connecting";
    String GATEWAY_SERVICE_STATUS_DISCONNECTED =
            "disconnected";
    String GATEWAY_SERVICE_STATUS_FAILED =
            "failed";
    String GATEWAY_SERVICE_PARAM_AUTHENTICATED =
            "authenticated";
    String GATEWAY_SERVICE_PARAM_USERNAME =
            "username";
    String GATEWAY_SERVICE_PARAM_PASSWORD =
            "password";

    Path getDevicePath();

    Gateway getGateway();

    Map<String,Object> getGatewayInfo();

    /**
     * GatewayService passes an empty map when the send parameters parse as a byte payload;
     * otherwise it passes the parsed parameters with "data" removed.
     */
    boolean sendData(Object data, Map<String,Object> extras);

}
