package com.lanrozo.gateways.network;

/**
 * HTTP gateway for Nest. The address is always DEFAULT_ADDRESS; the device
 * credentials are the Username and Password of the Nest account.
 */
public class NestGateway extends HTTPGateway {

    public static final String DEFAULT_ADDRESS = "home.nest.com";
    private static final String NEST_GATEWAY_SERIAL_NUMBER = "serialNumber";

    private static final String TYPE = "Nest";
    private static final String LOG_TAG = NestGateway.class.getSimpleName();

    public static final Long NEST_METADATA_ID = 32174355L;

    private String serialNumber = "";

    public NestGateway(String name, String address, int port) {
        super(name, NestGateway.DEFAULT_ADDRESS, port);
    }

    @Override
    public String getGatewayType() {
        return TYPE;
    }

    public String getSerialNumber(){
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber){
        this.serialNumber = serialNumber;
    }

}
