/*
 * Root of the gateway configuration: a list of GatewayType groups, each holding Gateway objects,
 * read from and written to gateways.xml through the application's data manager. Lookups scan the
 * groups in list order and return the first match or null. A static factory turns a type name into
 * a concrete gateway, and fixed lists group type names by connection type. After deserialization,
 * validate drops the groups named in the ignore list.
 */
package com.lanrozo.gateways;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.R;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.gateways.gc.GC100;
import com.lanrozo.gateways.gc.GC10012;
import com.lanrozo.gateways.gc.GC1006;
import com.lanrozo.gateways.gc.itach.ITachIR;
import com.lanrozo.gateways.gc.itach.ITachRS232;
import com.lanrozo.gateways.gc.itach.ITachRelay;
import com.lanrozo.gateways.network.HAIGateway;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.gateways.network.NetworkGateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * Contains the {@link Gateway} configuration information.
 */
@Root(name = "Gateways")
public class Gateways {

    private static final String LOG_TAG = "GATEWAYS";

    // GENERIC
    public static final String ITACH_IR = "iTach IR";
    public static final String ITACH_RELAY = "iTach Relay";
    public static final String ITACH_RS232 = "iTach RS232";
    public static final String ON_BOARD_IR = "Embedded IR";
    public static final String GC_100_6 = "GC-100-6";
    public static final String GC_100_12 = "GC-100-12";
    public static final String HTTP = "HTTP";
    public static final String NETWORK = "Network";
    public static final String HAI = "HAI";
    public static final String NEST = "Nest";

    // Aliases with the same values as the generic names above
    public static final String ITACH_IR_GC = "iTach IR";
    public static final String ITACH_RELAY_GC = "iTach Relay";
    public static final String ITACH_RS232_GC = "iTach RS232";

    // GATEWAY TYPE GROUPINGS
    public static final String IR = "IR";
    public static final String SERIAL = "RS232";
    /**
     * These are fixed-size lists shared by every caller of getGatewayTypeNames, so add or remove
     * on them throws UnsupportedOperationException. The GC-100 models appear in both the IR list
     * and the serial list.
     */
    private static final List<String> GATEWAY_TYPE_IR = Arrays.asList(GC_100_6, GC_100_12, ITACH_IR);
    private static final List<String> GATEWAY_TYPE_SERIAL = Arrays.asList(GC_100_6, GC_100_12, ITACH_RS232);
    private static final List<String> GATEWAY_TYPE_HTTP = Arrays.asList(HTTP);
    private static final List<String> GATEWAY_TYPE_NETWORK = Arrays.asList(NETWORK);
    private static final List<String> GATEWAY_TYPE_NEST = Arrays.asList(NEST);
    /**
     * Excludes the on-board IR, HAI and Nest types.
     */
    private static final List<String> GATEWAY_TYPE_ALL = Arrays.asList(GC_100_6, GC_100_12, ITACH_IR, ITACH_RS232, ITACH_RELAY, NETWORK, HTTP);

    // IGNORE LIST
    public static final String[] GATEWAY_IGNORE_LIST = {"iTunes"};

    /**
     * Null until the XML loader or setGatewayTypes fills it; every lookup below iterates it
     * without a null check.
     */
    @ElementList(entry = "GatewayType", inline = true, required = true)
    private List<GatewayType> gatewayTypes;

    /**
     * Matches on each gateway's own getGatewayType() rather than on the group name, and compares
     * both type and name case-sensitively.
     */
    public Gateway getGateway(String gwType, String gwName) {
        for (GatewayType gType : gatewayTypes) {
            for (Gateway gateway : gType.getGateways()) {
                if (gateway.getGatewayType().equals(gwType)) {
                    if (gateway.getName().equals(gwName)) {
                        return gateway;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The group name is compared ignoring case, but the gateway name must match exactly. Only the
     * first matching group is searched and at most one gateway is removed. A group name that
     * matches nothing changes nothing.
     */
    public void removeGateway(String matchType, String name) {
        for (GatewayType type : gatewayTypes) {
            if (type.getName().equalsIgnoreCase(matchType)) {
                Iterator<Gateway> iter = type.getGateways().iterator();
                while (iter.hasNext()) {
                    Gateway g = iter.next();
                    if (g.getName().equals(name)) {
                        iter.remove();
                        return;
                    }
                }
                return;
            }
        }

    }

    /**
     * Gateways without a UUID are skipped, and a null argument matches nothing, so the method
     * returns null.
     */
    public Gateway findGatewayWithUUID(String uuid) {
        for (GatewayType gType : gatewayTypes) {
            for (Gateway gateway : gType.getGateways()) {
                if (gateway.getUUID() != null && uuid != null) {
                    if (gateway.getUUID().equals(uuid)) {
                        return gateway;
                    }
                }
            }
        }
        return null;
    }

    public void disconnectGateways() {
        // Disconnects every gateway in every group, whatever its current status.
        for (GatewayType gatewayType : getGatewayTypes()) {
            for (Gateway gateway : gatewayType.getGateways()) {
                gateway.disconnect();
            }
        }
    }

    public static Gateway createGateway(String gatewayType, String gatewayName,
                                         String ipAddress, int port, int netProtocol) {

        // Only the HTTP, Network, HAI and Nest constructors receive the port, and only Network
        // receives netProtocol. The iTach and GC-100 types ignore the port, and the on-board IR
        // uses only the name. Each test is written as constant.equals(gatewayType), so a null or
        // unknown type falls through to an UnusableGateway instead of throwing.
        if (ITACH_IR.equals(gatewayType)) {
            return new ITachIR(gatewayName, ipAddress);
        } else if (ITACH_RS232.equals(gatewayType)) {
            return new ITachRS232(gatewayName, ipAddress);
        } else if (ITACH_RELAY.equals(gatewayType)) {
            return new ITachRelay(gatewayName, ipAddress);
        } else if (GC_100_6.equals(gatewayType)) {
            return new GC1006(gatewayName, ipAddress);
        } else if (GC_100_12.equals(gatewayType)) {
            return new GC10012(gatewayName, ipAddress);
        } else if (HTTP.equals(gatewayType)){
            return new HTTPGateway(gatewayName, ipAddress, port);
        } else if (NETWORK.equals(gatewayType)) {
            return new NetworkGateway(gatewayName, ipAddress, port, netProtocol);
        } else if (ON_BOARD_IR.equals(gatewayType)) {
            return new OnBoardIRGateway(gatewayName);
        } else if (HAI.equals(gatewayType)) {
            return new HAIGateway(gatewayName, ipAddress, port);
        } else if (NEST.equals(gatewayType)) {
            return new NestGateway(gatewayName, ipAddress, port);
        }
        return new Gateway.UnusableGateway();
    }
    
    public void disconnectGCGateways() {
        // Only GC100 instances are considered, and disconnect is skipped for those already
        // NOT_CONNECTED.
        for (GatewayType type : gatewayTypes) {
            for (Gateway gw : type.getGateways()) {
                if (gw instanceof GC100) {
                    ConnectionStatus status = gw.getConnectionStatus();
                    if (status != ConnectionStatus.NOT_CONNECTED) {
                        gw.disconnect();
                    }
                }
            }
        }
    }

    /**
     * Returns a {@link List} of all the gateway types
     *
     * @return {@link List}
     */
    public List<GatewayType> getGatewayTypes() {
        return gatewayTypes;
    }

    /**
     * Sets the {@link List} of gateway types
     *
     * @param gatewayTypes {@link List} to be set
     */
    public void setGatewayTypes(List<GatewayType> gatewayTypes) {
        this.gatewayTypes = gatewayTypes;
    }

    /**
     * Retrieve the gateway type names usable for a connection type
     *
     * @param connectionType "IR", "SERIAL", "IP", "HTTP" or "NEST"
     * @return {@link List} of gateway type names
     */
    public List<String> getGatewayTypeNames(String connectionType) {
        // Matches ignore case, and IP maps to the Network list. A recognised type returns a shared
        // fixed list, while null or any other value returns a new empty ArrayList. The serial list
        // is reached only through "SERIAL", not through the value of the SERIAL constant.
        if (connectionType != null) {
            if (connectionType.equalsIgnoreCase(IR)) {
                return Gateways.GATEWAY_TYPE_IR;
            } else if (connectionType.equalsIgnoreCase("SERIAL")) {
                return Gateways.GATEWAY_TYPE_SERIAL;
            } else if (connectionType.equalsIgnoreCase("IP")) {
                return Gateways.GATEWAY_TYPE_NETWORK;
            } else if (connectionType.equalsIgnoreCase("HTTP")) {
                return Gateways.GATEWAY_TYPE_HTTP;
            } else if (connectionType.equalsIgnoreCase("NEST")) {
                return Gateways.GATEWAY_TYPE_NEST;
            }
        }
        return new ArrayList<>();
    }
    public String getGatewayType(String connectionType) {
        // Translates a connection type into a group name. IR gives "IR", SERIAL gives "RS232", IP
        // gives "Network", and HTTP and NEST give the HTTP and Nest type names. Anything else,
        // including null, gives an empty string.
        if (connectionType != null) {
            if (connectionType.equalsIgnoreCase("IR")) {
                return "IR";
            } else if (connectionType.equalsIgnoreCase("SERIAL")) {
                return "RS232";
            } else if (connectionType.equalsIgnoreCase("IP")) {
                return "Network";
            } else if (connectionType.equalsIgnoreCase("HTTP")) {
                return "HTTP";
            } else if (connectionType.equalsIgnoreCase("NEST")) {
                return "Nest";
            }
        }
        return "";
    }

    /**
     * Return a {@link List} of all available gateway names
     *
     * @return {@link List} of names
     */
    public List<String> getGatewayTypeNamesAll() {
        return Gateways.GATEWAY_TYPE_ALL;
    }

    /**
     * Look up gateway type image for large image view
     *
     * @param gatewayType Generic gateway type
     * @return Image resource ID
     */
    public int getGatewayImageResourceId(String gatewayType) {
        // Only the five types tested here have images; every other type returns 0, and a null type
        // throws NullPointerException.
        if (gatewayType.equals(Gateways.GC_100_6)) {
            return R.drawable.gc100_6;
        } else if (gatewayType.equals(Gateways.GC_100_12)) {
            return R.drawable.gc100_12;
        } else if (gatewayType.equals(Gateways.ITACH_IR)) {
            return R.drawable.ip2ir;
        } else if (gatewayType.equals(Gateways.ITACH_RS232)) {
            return R.drawable.ip2sl;
        } else if (gatewayType.equals(Gateways.ITACH_RELAY)) {
            return R.drawable.ip2cc;
        }
        return 0;
    }

    /**
     * Look up gateway type icon drawable for small symbol type image
     *
     * @param gatewayType Generic gateway type
     * @return Image resource ID
     */
    public int getGatewayImageIconResourceId(String gatewayType) {
        // Same mapping as getGatewayImageResourceId, using the small icon drawables.
        if (gatewayType.equals(Gateways.GC_100_6)) {
            return R.drawable.gc100_6_icon;
        } else if (gatewayType.equals(Gateways.GC_100_12)) {
            return R.drawable.gc100_12_icon;
        } else if (gatewayType.equals(Gateways.ITACH_IR)) {
            return R.drawable.ip2ir_icon;
        } else if (gatewayType.equals(Gateways.ITACH_RS232)) {
            return R.drawable.ip2sl_icon;
        } else if (gatewayType.equals(Gateways.ITACH_RELAY)) {
            return R.drawable.ip2cc_icon;
        }
        return 0;
    }

    public Gateway getGateway(String ipAddress) {
        // Returns the first gateway, in group order, whose host equals the given address.
        for (GatewayType type : gatewayTypes) {
            for (Gateway gw : type.getGateways()) {
                if (gw.getHostAddress().equals(ipAddress)) {
                    return gw;
                }
            }
        }
        return null;
    }

    public void saveGateways() {
        try {
            // This instance becomes the global gateway manager before the write and stays so even
            // if the write fails. Failures are logged, not rethrown.
            GlobalApplication.gatewayManager = this;
            GlobalApplication.dataManager.writeDataObjectModelById(null, Gateways.class, "gateways.xml", null, false);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to save gateways.xml", e);
        }
    }
    
    public void replaceGateways(Gateways gateways) {
    	// The given object is first stored in the data manager's category map under the class
    	// name, then written over gateways.xml. The global manager is then reloaded through the
    	// data manager. This instance's own groups are left unchanged.
    	GlobalApplication.dataManager.getCategoryObjectList().put(Gateways.class.getName(), gateways);
        GlobalApplication.dataManager.overWriteDataObjectModelStream(gateways, "gateways.xml");
        GlobalApplication.gatewayManager = (Gateways)GlobalApplication.dataManager.getDataObjectModelById(null, Gateways.class, "gateways.xml");
    }
    
    @Validate
    public void validate() {
    	Iterator<GatewayType> iter = gatewayTypes.iterator();
    	while(iter.hasNext()) {
    		GatewayType gType = iter.next();
	    	for (String type : GATEWAY_IGNORE_LIST) {
	    		if (gType.getName().equals(type)) {
	    			iter.remove();
	    		}
	    	}
    	}
    }
    
    public static boolean isGlobalCache(String gatewayType) {
    	// Returns true for any name outside the five listed types, compared ignoring case. So
    	// "iTach Relay" and an unknown "Foo" give true, while "nest" gives false; a null name
    	// throws.
    	return !(gatewayType.equalsIgnoreCase(HTTP) ||
                gatewayType.equalsIgnoreCase(NETWORK) ||
                gatewayType.equalsIgnoreCase(ON_BOARD_IR) ||
                gatewayType.equalsIgnoreCase(HAI) ||
                gatewayType.equalsIgnoreCase(NEST));
    }

}
