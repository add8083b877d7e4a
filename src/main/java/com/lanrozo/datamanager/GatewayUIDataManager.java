package com.lanrozo.datamanager;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.UserDefinedGateways;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.network.HAIGateway;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.gateways.network.IPGateway;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.gateways.network.NetworkGateway;
import com.lanrozo.operations.DiscoverGateways;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Serves the gateway screens from two sources: the gateway types held by
 * GlobalApplication.gatewayManager and the devices loaded from devices.xml.
 */
public class GatewayUIDataManager {

    private final static String LOG_TAG = "GATEWAY_UI_DATA_MANAGER";
    public static final String gwITACH = "iTach";
    public static final String gwGlobalCache = "Global Cache";
    public static final String gwGC = "GC";

    /**
     * Read once when the instance is built, so a later change to GlobalApplication.dataManager is
     * not seen by this object.
     */
    private DataManager dataManager = GlobalApplication.dataManager;

    private DiscoverGateways gwDiscover = null;

    private static GatewayUIDataManager uiDataManagerInst = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GatewayUIDataManager getGatewayUIDataManager() {
        if (uiDataManagerInst == null)
            uiDataManagerInst = new GatewayUIDataManager();
        return uiDataManagerInst;
    }

    /**
     * Builds the type names for the picker in first-seen order. Every type whose name starts with
     * "iTach" or "GC" becomes a single "Global Cache" entry. For example, "GC-100-6", "iTach IR"
     * and "HTTP" give ["Global Cache", "HTTP"]. With no manager or no type list the result is an
     * empty list, not null.
     */
    public ArrayList<String> getGatewayTypes() {
        ArrayList<String> gwTypes = new ArrayList<String>();

        if (GlobalApplication.gatewayManager != null) {
            //get all the gateway types
            List<GatewayType> gatewayTypes = GlobalApplication.gatewayManager.getGatewayTypes();

            if (gatewayTypes != null) {
                for (int i = 0; i < gatewayTypes.size(); i++) {
                    GatewayType gwType = gatewayTypes.get(i);
                    // These prefix tests are case-sensitive, while the other lookups in this class
                    // ignore case.
                    if (gwType.getName().startsWith("iTach") || gwType.getName().startsWith("GC")) {
                        if (!gwTypes.contains(gwGlobalCache)) {
                            gwTypes.add(gwGlobalCache);
                        }
                        //if it is of type Global Cache, we don't add it
                    } else {
                        if (!gwTypes.contains(gwType.getName())) {
                            gwTypes.add(gwType.getName());
                        }
                    }
                }
            }
        }
        return gwTypes;
    }

    //get all the gateway names for that type
    public ArrayList<String> getGateways(String gwCategory) {

        // Returns the distinct gateway names of the first type whose name matches gwCategory,
        // ignoring case, in list order. A null category, no manager, or no matching type gives an
        // empty list.
        ArrayList<String> gwNames = new ArrayList<String>();

        if (GlobalApplication.gatewayManager != null && gwCategory != null) {
            List<GatewayType> gatewayTypes = GlobalApplication.gatewayManager.getGatewayTypes();

            if (gatewayTypes != null) {
                //go through all the gateway types
                for (int i = 0; i < gatewayTypes.size(); i++) {
                    GatewayType gwType = gatewayTypes.get(i);

                    //if the name of the gateway type is equal to what is clicked, get all the devices for that category
                    if (gwType.getName().equalsIgnoreCase(gwCategory)) {
                        List<Gateway> gateWays = gwType.getGateways();

                        if (gateWays != null) {
                            for (int j = 0; j < gateWays.size(); j++) {
                                Gateway gateway = gateWays.get(j);
                                String gatewayName = gateway.getName();

                                if (!gwNames.contains(gatewayName)) {
                                    gwNames.add(gatewayName);
                                }
                            }
                        }
                        // Only the first matching type is read, so a second type whose name
                        // differs only in case is never searched.
                        break;
                    }
                }
            }
        }
        return gwNames;
    }

    //get the gateway meta data
    public GWMetaData getGatewayMetaData(String gwCategory) {

        // Fixed metadata for five models, matched ignoring case. Any other category, or null,
        // returns null. The names are distinct, so at most one block fills gc_meta.
        GWMetaData gc_meta = null;

        // IR and relay entries share port 4998, and each serial entry gets its own port: 4999,
        // then 5000. The channel counts match the port entries: 6 IR + 2 RS232 + 1 Relay = 9 ports
        // here.
        if (gwCategory != null && gwCategory.equalsIgnoreCase("GC-100-12")) {

            HashMap<String, Integer> ports = new HashMap<String, Integer>();
            ports.put("IR_1", 4998);
            ports.put("IR_2", 4998);
            ports.put("IR_3", 4998);
            ports.put("IR_4", 4998);
            ports.put("IR_5", 4998);
            ports.put("IR_6", 4998);
            ports.put("Relay_1", 4998);
            ports.put("RS232_1", 4999);
            ports.put("RS232_2", 5000);

            ArrayList<String> protocols = new ArrayList<String>();
            protocols.add("IR");
            protocols.add("RS232");
            protocols.add("Relay");

            HashMap<String, Integer> channels = new HashMap<String, Integer>();
            channels.put("IR", 6);
            channels.put("RS232", 2);
            channels.put("Relay", 1);

            int beaconMaxInterval = 60;
            int beaconMinInterval = 10;

            // Every model passes the same address, 9131, 60 and 10. Only the name, ports,
            // protocols and channels differ.
            gc_meta = new GWMetaData("GC-100-12", ports, protocols, channels, "239.255.250.250", 9131, beaconMaxInterval, beaconMinInterval);
        }

        if (gwCategory != null && gwCategory.equalsIgnoreCase("GC-100-6")) {

            HashMap<String, Integer> ports = new HashMap<String, Integer>();
            ports.put("IR_1", 4998);
            ports.put("IR_2", 4998);
            ports.put("IR_3", 4998);
            ports.put("RS232_1", 4999);

            ArrayList<String> protocols = new ArrayList<String>();
            protocols.add("IR");
            protocols.add("RS232");

            int beaconMinInterval = 10;

            HashMap<String, Integer> channels = new HashMap<String, Integer>();
            channels.put("IR", 3);
            channels.put("RS232", 1);

            gc_meta = new GWMetaData("GC-100-6", ports, protocols, channels, "239.255.250.250",
                    9131, 60, beaconMinInterval);
        }

        if (gwCategory != null && gwCategory.equalsIgnoreCase("iTach IR")) {

            HashMap<String, Integer> ports = new HashMap<String, Integer>();
            ports.put("IR_1", 4998);
            ports.put("IR_2", 4998);
            ports.put("IR_3", 4998);

            ArrayList<String> protocols = new ArrayList<String>();
            protocols.add("IR");

            int beaconMinInterval = 10;

            HashMap<String, Integer> channels = new HashMap<String, Integer>();
            channels.put("IR", 3);

            gc_meta = new GWMetaData("iTach IR", ports, protocols, channels, "239.255.250.250", 9131, 60, beaconMinInterval);
        }

        if (gwCategory != null && gwCategory.equalsIgnoreCase("iTach RS232")) {

            HashMap<String, Integer> ports = new HashMap<String, Integer>();
            ports.put("RS232_1", 4999);

            ArrayList<String> protocols = new ArrayList<String>();
            protocols.add("RS232");

            HashMap<String, Integer> channels = new HashMap<String, Integer>();
            channels.put("RS232", 1);

            int beaconMinInterval = 10;

            gc_meta = new GWMetaData("iTach RS232", ports, protocols, channels, "239.255.250.250",
                    9131, 60, beaconMinInterval);
        }

        if (gwCategory != null && gwCategory.equalsIgnoreCase("iTach Relay")) {
            HashMap<String, Integer> ports = new HashMap<String, Integer>();
            ports.put("Relay_1", 4998);

            ArrayList<String> protocols = new ArrayList<String>();
            protocols.add("Relay");

            HashMap<String, Integer> channels = new HashMap<String, Integer>();
            channels.put("Relay", 1);

            int beaconMinInterval = 10;

            gc_meta = new GWMetaData("iTach Relay", ports, protocols, channels, "239.255.250.250", 9131, 60, beaconMinInterval);
        }

        return gc_meta;
    }

    //return the gateway details
    public GWDetails getGatewayDetails(String gwCategory, String gwName) {
        // Returns null if there is no manager, no type list, no matching type, or no gateway with
        // that name ignoring case. Only the first matching type is searched.
        if (GlobalApplication.gatewayManager != null) {
            List<GatewayType> gatewayTypes = GlobalApplication.gatewayManager.getGatewayTypes();

            if (gatewayTypes != null) {
                for (int i = 0; i < gatewayTypes.size(); i++) {
                    GatewayType gwType = gatewayTypes.get(i);

                    //find the gateway category
                    if (gwType != null && gwType.getName().equalsIgnoreCase(gwCategory)) {
                        //iterate through all the gateways for that gateway type
                        for (Gateway gateway : gwType.getGateways()) {
                            //find the gateway
                            String gatewayName = gateway.getName();

                            //if the gateway name matches with the current gateway
                            if (gatewayName != null && gatewayName.equalsIgnoreCase(gwName)) {
                                // Values that do not apply to this gateway's class keep their
                                // defaults: "" for MAC, user and password; 0 for the delay and
                                // both protocols; null for the serial number and headers.
                                String gwIp = gateway.getHostAddress();
                                Integer port = gateway.getPort();
                                String uuId = gateway.getUUID();
                                String serailNumber = null;
                                int wolDelay = 0;
                                String macAddress = "";
                                String user = "";
                                String password = "";
                                int protocol = 0;
                                int networkProtocol = 0;
                                boolean wolEnabled = false;
                                String httpHeaders = null;

                                // HAIGateway is tested first, and the IPGateway fields are read
                                // only in the else branch. An HAIGateway therefore reports its two
                                // keys as user and password, and never reports a MAC or
                                // wake-on-LAN settings.
                                if (gateway instanceof HAIGateway) {
                                    user = ((HAIGateway) gateway).getKey1();
                                    password = ((HAIGateway) gateway).getKey2();
                                } else if (gateway instanceof IPGateway) {
                                    macAddress = ((IPGateway) gateway).getMacAddress();
                                    // The delay is an object value. Unboxing a null would throw,
                                    // so the default of 0 is kept in that case.
                                    if (((IPGateway) gateway).getWolDelay() != null) {
                                        wolDelay = ((IPGateway) gateway).getWolDelay();
                                    }
                                    wolEnabled = ((IPGateway) gateway).isEnableWOL();
                                    user = ((IPGateway) gateway).getUsername();
                                    password = ((IPGateway) gateway).getPassword();
                                    // These three tests are independent, so a gateway that is more
                                    // than one of these classes has each matching field filled.
                                    if (gateway instanceof HTTPGateway) {
                                        protocol = ((HTTPGateway) gateway).getMethod();
                                        httpHeaders = ((HTTPGateway) gateway).getHeaders();
                                    }
                                    if (gateway instanceof NetworkGateway) {
                                        networkProtocol = ((NetworkGateway) gateway).getProtocol();
                                    }
                                    if (gateway instanceof NestGateway) {
                                        serailNumber = ((NestGateway) gateway).getSerialNumber();
                                    }
                                }

                                // Lists the devices whose path links to this category and gateway
                                // name.
                                ArrayList<DeviceDetails> devDetailsLst = getDeviceMaponGatewayChannel(gwCategory, gwName);

                                GWDetails gwDetails = new GWDetails(gwCategory, gwName, gwIp, port, user, password, macAddress, protocol, wolEnabled, wolDelay, devDetailsLst, networkProtocol, uuId, serailNumber, httpHeaders);
                                return gwDetails;
                            }
                        }
                        break;
                    }
                }
            }
        }
        return null;
    }

    //returns a map of the ids and names of the devices that are not linked to a gateway
    public LinkedHashMap<Long, String> getDevices() {
        // Maps device id to name for devices whose path is not linked, in devices.xml order. If an
        // id appears twice, the last name wins but the first position is kept. If devices.xml does
        // not load, the map is empty.
        Devices devices = (Devices) dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        LinkedHashMap<Long, String> deviceList = new LinkedHashMap<Long, String>();

        if (devices != null) {
            for (Device d : devices.getDevice()) {
                Path devPath = d.getPath();
                if (!devPath.isLinked()) {
                    long devId = d.getId();
                    String devName = d.getName();
                    deviceList.put(devId, devName);
                }
            }
        }
        return deviceList;
    }

    /**
     *
     * Assigns a device to gateway channel
     *
     * @param deviceId the device id to be assigned
     * @param gwCategory the gateway category
     * @param gwOldName the old gateway name
     * @param gwName the new gateway name
     * @param port the port number to be assigned to the gateway
     * @param ipAddress the ip address to be assigned
     * @param channel the channel to assign to the device
     * @param protocol the protocol to be assigned (ie: IR, RS232, etc.)
     * @param userOrKey1 the username or key1 to be assigned to the device
     * @param passwordOrKey2 the password or key2 to be assigned to the device
     * @param macAddress the mac address of the device
     * @param connectionDelay the connection delay for wol
     * @param enableWol true if we want to enable wol
     */
    public void assignDevicetoGateway(long deviceId, String gwCategory, String gwOldName, String gwName, String ipAddress, String userOrKey1, String passwordOrKey2, String macAddress, String protocol, int port, int channel, boolean enableWol, int connectionDelay, String networkProtocol, String uuId, String serialNumber, String httpHeaders) {
        // With deviceId 0 the gateway found under gwOldName is updated, or a new one is created.
        // With any other id, only that device's path is set. In both cases, devices still pointing
        // at gwOldName are moved to gwName.
        Devices devices;
        int protocolCode = 0;

        //if the the gateway category is blank or the gateway name is empty, we don't do anything
        if (gwCategory == null || gwCategory.length() == 0 || gwName == null || gwName.length() == 0) {
            return;
        }

        if (GlobalApplication.gatewayManager != null) {
            List<GatewayType> gatewayTypes = GlobalApplication.gatewayManager.getGatewayTypes();

            if (gatewayTypes != null) {
                //we find the gateway categories
                for (int i = 0; i < gatewayTypes.size(); i++) {
                    GatewayType gwType = gatewayTypes.get(i);

                    if (gwType != null && gwType.getName().equalsIgnoreCase(gwCategory)) {
                        //go through all the gateways
                        List<Gateway> gateways = gwType.getGateways();

                        //get the gateway that has gateway old name.  If we don't find it, we create the gateway
                        if (gateways != null) {
                            Gateway gateway = GlobalApplication.gatewayManager.getGateway(gwCategory, gwOldName);

                            //if no device is given, we create or update the gateway itself
                            if (deviceId == 0) {
                                // Only the exact string "UDP" selects 1. Null, other spellings and
                                // other values all give 0.
                                if (networkProtocol == null) {
                                    protocolCode = 0;
                                } else if (networkProtocol.equals("UDP")) {
                                    protocolCode = 1;
                                } else {
                                    protocolCode = 0;
                                }

                                if (gateway != null) {
                                    gateway.setName(gwName);
                                    gateway.setHostAddress(ipAddress);
                                    gateway.setPort(port);
                                    gateway.setUUID(uuId);
                                    // The connection is reset only when the protocol really
                                    // changes, so a plain rename or address edit keeps the open
                                    // connection.
                                    if(protocolCode != gateway.networkProtocol){
                                        gateway.networkProtocol = protocolCode;
                                        gateway.resetConnection();
                                    }
                                } else {
                                    // The type's stored name is passed, not gwCategory, so the new
                                    // gateway keeps the list's spelling even when the caller's
                                    // case differs.
                                    gateway = Gateways.createGateway(gwType.getName(), gwName, ipAddress, port, protocolCode);
                                    gateway.setUUID(uuId);
                                    // Adding it to the type's list lets later lookups by name,
                                    // such as getGatewayDetails, find it.
                                    gateways.add(gateway);
                                }

                                // HAI keys are stored as given, including null. The IP username
                                // and password below turn null into "".
                                if (gateway instanceof HAIGateway) {
                                    ((HAIGateway) gateway).setKey1(userOrKey1);
                                    ((HAIGateway) gateway).setKey2(passwordOrKey2);
                                } else if (gateway instanceof IPGateway) {
                                    ((IPGateway) gateway).setWolDelay(connectionDelay);
                                    ((IPGateway) gateway).setEnableWOL(enableWol);
                                    ((IPGateway) gateway).setMacAddress(macAddress);
                                    ((IPGateway) gateway).setUsername(userOrKey1 == null ? "" : userOrKey1);
                                    ((IPGateway) gateway).setPassword(passwordOrKey2 == null ? "" : passwordOrKey2);
                                    if(gateway instanceof HTTPGateway) {
                                        ((HTTPGateway) gateway).setMethod(protocol);
                                        ((HTTPGateway) gateway).setHeaders(httpHeaders);
                                    }
                                    if(gateway instanceof NetworkGateway){
                                        ((NetworkGateway) gateway).setProtocol(networkProtocol);
                                    }
                                    if(gateway instanceof NestGateway){
                                        ((NestGateway) gateway).setSerialNumber(serialNumber);
                                    }
                                }
                            }

                            // The gateway changes above remain in place even if devices.xml fails
                            // to load and the method returns here.
                            devices = (Devices) dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");

                            if (devices == null) {
                                return;
                            }

                            //go through all the devices and set the new gateway name, gateway category name and gateway
                            for (Device d : devices.getDevice()) {
                                // The gateway may be null when deviceId is not 0 and gwOldName is
                                // not found. Matching devices are then linked with a null gateway.
                                Path devPath = d.getPath();
                                //if we are updating a channel that has been assigned, we assign the new gateway and channel
                                if (d.getId() == deviceId) {
                                    devPath.setGatewayType(gwCategory);
                                    devPath.setGatewayName(gwName);
                                    devPath.setGateway(gateway);
                                    devPath.setOutputChannel(channel);    //set the channel and protocol
                                    devPath.setOutputType(protocol);
                                } else if (gwOldName.equals(devPath.getGatewayName()) && gwCategory.equals(devPath.getGatewayType())) {
                                    //otherwise, if the gateway name is the old gateway name and the category is the same, we set the new gateway name
                                    devPath.setGatewayType(gwCategory);
                                    // Other devices on the old gateway follow the rename and keep
                                    // their channel and output type. These comparisons are
                                    // case-sensitive, unlike the lookup that found the gateway.
                                    devPath.setGatewayName(gwName);
                                    devPath.setGateway(gateway);
                                }
                            }
                            if (gateway != null) {
                                // Runs when either an address or a port is given. The port is
                                // written every time, so a non-null address with port 0 stores 0.
                                if (ipAddress != null || port != 0) {
                                    if (ipAddress != null )
                                        gateway.setHostAddress(ipAddress);
                                    gateway.setPort(port);  //set the gateway address and port
                                    // HAI and Nest gateways are left out of the MAC and
                                    // wake-on-LAN updates. The MAC is only replaced when a
                                    // non-null value is given.
                                    if ((gateway instanceof IPGateway) && !(gateway instanceof HAIGateway) && !(gateway instanceof NestGateway)) {
                                        IPGateway IPGateway = (IPGateway) gateway;
                                        if(macAddress!=null)
                                            IPGateway.setMacAddress(macAddress);
                                        if (IPGateway.isEnableWOL() != enableWol) {
                                            IPGateway.setEnableWOL(enableWol);
                                        }
                                        if (IPGateway.getWolDelay() != connectionDelay) {
                                            IPGateway.setWolDelay(connectionDelay);
                                        }
                                        if (gateway instanceof HTTPGateway) {
                                            HTTPGateway httpGateway = (HTTPGateway) gateway;
                                            httpGateway.setHeaders(httpHeaders);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //delete the device from the gateway
    public boolean deleteDeviceFromGateway(long deviceId, String gwCategory, String gwName) {

        // Unlinks the device only if its path is linked, then writes devices.xml. Returns false
        // if devices.xml does not load or the device is not found, otherwise true.
        Devices devices = (Devices) dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        //find the device for that device id
        if (devices == null) {
            return false;
        }
        Device d = devices.getDevice(deviceId);
        if (d == null) {
            return false;
        }
        Path devPath = d.getPath();

        //clear the path if the device is linked to a gateway
        if (devPath.isLinked()) {
            d.getPath().clear();
        }
        //write the data object model
        GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);

        return true;
    }

    //deletes the gateway name from the list
    public boolean deleteGateway(String gwCategory, String gwName) {

        // Returns false only when the category or the name is null. The order is: disconnect,
        // unlink devices, drop the gateway from the type lists, then remove it from the manager.
        boolean success = false;

        //only delete when both the gateway category and the gateway name are given
        if (gwCategory != null && gwName != null) {
            //get the gateway and disconnect it
            Gateway gateway = GlobalApplication.gatewayManager.getGateway(gwCategory, gwName);

            if (gateway != null) {
                // Disconnecting happens before the gateway is dropped from the lists, while it can
                // still be found by name.
                gateway.disconnect();
            }

            Devices devices = (Devices) dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");

            //remove this gateway from any device
            if (devices != null && devices.getDevice().size() > 0) {
                List<Device> deviceList = devices.getDevice();

                for (int j = 0; j < deviceList.size(); j++) {
                    Device curDevice = deviceList.get(j);
                    Path devPath = curDevice.getPath();
                    if (devPath.isLinked()) {
                        String gateWayType = devPath.getGatewayType();
                        String gateWayName = devPath.getGatewayName();
                        // Both type and name are matched ignoring case, in line with the gateway
                        // lookups.
                        if (gateWayType.equalsIgnoreCase(gwCategory) && gateWayName.equalsIgnoreCase(gwName)) {
                            devPath.clear();
                        }
                    }
                }
            }

            List<GatewayType> gatewayTypes = GlobalApplication.gatewayManager.getGatewayTypes();

            if (gatewayTypes != null) {

                // No break here, so every type whose name matches ignoring case is cleaned, not
                // just the first.
                for (int i = 0; i < gatewayTypes.size(); i++) {
                    GatewayType gwType = gatewayTypes.get(i);

                    if (gwType != null && gwType.getName().equalsIgnoreCase(gwCategory)) {
                        List<Gateway> gateways = gwType.getGateways();
                        if (gateways == null || gateways.size() == 0) {
                            continue;
                        }

                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the loop. Every entry with a matching name is removed.
                        Iterator<Gateway> iter = gateways.iterator();

                        while (iter.hasNext()) {
                            Gateway g = iter.next();
                            if (g.getName() != null && g.getName().equalsIgnoreCase(gwName)) {
                                iter.remove();
                            }
                        }
                    }
                }
            }
            GlobalApplication.gatewayManager.removeGateway(gwCategory, gwName);
            success = true;
        }
        return success;
    }

    /**
     * Returns a list with deviceId, deviceName, protocol and channel
     *
     * @param gateWayType the type of gateway
     * @param gateWayName the name of the gateway
     * @return a list of devices assigned to the gateway
     */
    private ArrayList<DeviceDetails> getDeviceMaponGatewayChannel(String gateWayType, String gateWayName) {

        // Returns an empty list if devices.xml fails to load or either argument is null.
        Devices devices = (Devices) dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        ArrayList<DeviceDetails> gatewayDevices = new ArrayList<DeviceDetails>();

        if (devices == null || gateWayType == null || gateWayName == null) {
            return gatewayDevices;
        }

        //iterate through all the device channels
        for (Device curDevice : devices.getDevice()) {
            Path devPath = curDevice.getPath();
            if (devPath != null && devPath.isLinked()) {
                // The type is compared case-sensitively and the name ignoring case.
                String gwType = devPath.getGatewayType();
                String gwName = devPath.getGatewayName();

                //if the gateway type matches the gateway type passed in and the gateway name matches the gateway name passed in
                if (gateWayType.equals(gwType) && gateWayName.equalsIgnoreCase(gwName)) {
                    //collect the details of the device
                    String gwProtocol = devPath.getOutputType();
                    Integer gwChannel = devPath.getOutputChannel();
                    String devName = curDevice.getName();
                    long devId = curDevice.getId();
                    // String.valueOf on a null Integer gives the text "null", not an exception.
                    DeviceDetails deviceMap = new DeviceDetails(devId, devName, gwProtocol, String.valueOf(gwChannel));
                    gatewayDevices.add(deviceMap);
                }
            }
        }

        return gatewayDevices;
    }

    /**
     * returns the discovered gateway, or null if none was discovered
     */
    public String getGatewaysDiscovered() {

        // Blocks in get() until discovery finishes. Returns null when no discovery object exists,
        // when the result is false, or when get() throws; that failure is only logged.
        String discoveredGateway = null;

        if ( gwDiscover != null ) {
            try {
                //only go get the gateway if the future completes
                if (gwDiscover != null && gatewayDiscoverFuture != null) {
                    if (gatewayDiscoverFuture.get()) {
                        discoveredGateway = gwDiscover.getDiscoveredGateway();
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Unable to get discovered gateway", e);
            }
        }
        // Cleared in every case, so a second call returns null until a new discovery object is
        // set.
        gwDiscover = null;
        return discoveredGateway;
    }

    private Future<Boolean> gatewayDiscoverFuture;

    //stops a running gateway discovery
    public void stopDiscoverGateways() {
        // Stopping keeps the discovery object, so getGatewaysDiscovered can still read its result
        // afterwards.
        if (gwDiscover != null) {
            gwDiscover.stopGWDiscovery();
        }
    }

    /**
     * returns the new name of the gateway by getting the count of the
     * gateways and indicating it in the title ("New Gateway (1)")
     *
     * @return "New Gateway (1)"
     */
    public String getNewGatewayName() {
        //initialize the new gateway name
        String gatewayName = "New Gateway";
        // The suffix starts at the number of distinct names already in the user-defined category
        // and rises until the name is unused. For example, 0 gives "New Gateway" and 2 gives
        // "New Gateway (2)".
        int nameIndex = -1;

        if (GlobalApplication.gatewayManager != null) {
            List<String> gatewayNames = getGateways(UserDefinedGateways.gatewayCategory);

            if (gatewayNames != null) {
                nameIndex = gatewayNames.size();
                while (gatewayNames.contains(gatewayName + (nameIndex > 0 ? " (" + nameIndex + ")" : ""))) {
                    nameIndex++;
                }
            }
        }

        if (nameIndex > 0) {
            gatewayName += " (" + nameIndex + ")";
        }

        return gatewayName;
    }
}
