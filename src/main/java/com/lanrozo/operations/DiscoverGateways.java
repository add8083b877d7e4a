/*
 * Listens on a multicast group for beacon datagrams and reports the first address of a gateway
 * whose model matches the requested category and that the gateway manager does not yet know. The
 * constructor maps the category, joins the group and builds a Handler. call() then receives
 * packets until a gateway is reported, an I/O error occurs or the deadline passes, and each packet
 * is parsed on the shared executor. Matching parses post messages to the Handler; the first one
 * records the address, clears isDiscover and closes the socket, which ends the receive loop.
 * Construct, then call(), then read getDiscoveredGateway().
 */
package com.lanrozo.operations;

import android.os.Handler;
import android.os.Message;

import com.lanrozo.GlobalApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

public class DiscoverGateways implements Callable<Boolean> {

	private static final String GATEWAY_IP_ADDRESS_KEY = "ip";

	private static final String GATEWAY_TYPE_ITACHR = "iTachIP2IR";
	private static final String GATEWAY_TYPE_ITACHWF = "iTachWF2IR";
	private static final String GATEWAY_TYPE_ITACHREALY = "iTachIP2CC";
	private static final String GATEWAY_TYPE_ITACHRS232 = "iTachIP2SL";
	private static final String GATEWAY_TYPE_ITACHRELAYWF = "iTachWF2CC";
	private static final String GATEWAY_TYPE_ITACHRS232WF = "iTachWF2SL";
	
	private static final String GATEWAY_TYPE_GC100212 = "GC-100-12";
	private static final String GATEWAY_TYPE_GC1006 = "GC-100-06";

    private MulticastSocket udpSocket = null;
    private InetAddress address = null;
    /**
     * Seconds that call() keeps listening; the constructor replaces it with maxInterval.
     */
    private int beaconMaxPeriod = 60;
    
    /**
     * Loop flag for call(); cleared by the first Handler message or by an I/O error in receive(),
     * and read back through getDiscoverStatus().
     */
    private boolean isDiscover = true;
    
    /**
     * Model prefix from getGatewayType(), also used for its last character in the model check; an
     * empty string when the category is not one of the five known ones.
     */
    private String gwType = null;
    private String discoveredGateway = null;
    
    /**
     * Set to null by stopGWDiscovery(), so parser tasks that finish afterwards send no message.
     */
    private Handler discoveredGatewayHandler;

    public DiscoverGateways(String gwCategory, String IPAddress, int port,
            int maxInterval, int minInterval) throws UnknownHostException,
            IOException {

        gwType = getGatewayType(gwCategory);

        address = InetAddress.getByName(IPAddress);
        udpSocket = new MulticastSocket(port);        
        // The application's multicast lock is held only while joining. On failure the socket is
        // closed before the exception is rethrown, and finally releases the lock either way.
        GlobalApplication.getApplication().getMultiCastLock().acquire();
        try {
            udpSocket.joinGroup(address);
        } catch (IOException e) {
            udpSocket.close();
            throw e;
        } finally {
            GlobalApplication.getApplication().getMultiCastLock().release();
        }

        beaconMaxPeriod = maxInterval;
        
        // The first reported gateway wins and ends the discovery
        discoveredGatewayHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {

				// The Handler uses the looper of the thread that built this object, so messages
				// from several parser tasks are handled one at a time and only the first passes
				// this check.
				if (isDiscover) {
					isDiscover = false;
					
					discoveredGateway = msg.getData().getString(GATEWAY_IP_ADDRESS_KEY);
					stopGWDiscovery();
					
				}
				
				return true;
			}
		});
    }

    public boolean getDiscoverStatus(){
        return isDiscover;
    }
	
    /**
     * Leaves the group and closes the socket. Closing also makes a blocked receive() in call()
     * throw, which that loop treats as an I/O error and stops.
     */
    public void stopGWDiscovery() {
        if (udpSocket != null) {
            try {
                udpSocket.leaveGroup(address);
                udpSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }        
        discoveredGatewayHandler = null;
    }

    public String getDiscoveredGateway() {
        return discoveredGateway;
    }
    
    @Override
    public Boolean call() {
        DatagramPacket recv;
        long maxWait;
        boolean found = false;

        try {
            // A 2.5-second receive timeout lets the loop recheck isDiscover and the deadline even
            // when no packet arrives; a failure to set it is ignored.
            udpSocket.setSoTimeout(2500);
        } catch (SocketException e1) {

        }
        
        // Deadline in milliseconds; for example, maxInterval 60 gives the current time plus 60000.
        maxWait = (new Date()).getTime() + (beaconMaxPeriod * 1000);
        
        GlobalApplication.getApplication().getMultiCastLock().acquire();       
       
        while (isDiscover && ((new Date()).getTime() < maxWait)) {
            try {
                recv = new DatagramPacket(new byte[2048], 2048);
                udpSocket.receive(recv);
                // Parsing is handed to the executor so it never delays the next receive(); the
                // text is decoded from the whole 2048-byte buffer.
                String data = new String(recv.getData());
                GlobalApplication.executorService.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        processDiscoveredGateways(data);
                    }
                });            
            } catch (SocketTimeoutException e) {
               
            } catch (IOException e) {
                isDiscover = false;
            }

        }
        
        GlobalApplication.getApplication().getMultiCastLock().release();
        
        // Runs whether the loop ended by a find, a timeout or an error. found is true only if a
        // Handler message stored an address.
        stopGWDiscovery();
        
        found = (discoveredGateway != null);
        
        return found;
    }
    
    
    /**
     * Parses one beacon text. It must start with AMXB and hold a -Model= value that ends at the
     * next '>' and a Config-URL= value; otherwise the beacon is dropped without any report.
     */
    private void processDiscoveredGateways(String data) {
       
        if (data == null || data.length() == 0 || !data.startsWith("AMXB")) {
            return;
        }

        int offest = data.indexOf("-Model=");
        if (offest == -1) {
            return;
        }

        int modelEnd = data.indexOf(">", "-Model=".length() + offest);
        if (modelEnd == -1) {
            return;
        }
        String model = data.substring("-Model=".length() + offest, modelEnd);
        
        // The model must start with gwType or with one of the three WF types, and end with
        // gwType's last character. For example, gwType iTachIP2IR accepts iTachWF2IR but not
        // iTachWF2CC.
        if (model.startsWith(gwType) || model.startsWith(GATEWAY_TYPE_ITACHWF) || model.startsWith(GATEWAY_TYPE_ITACHRS232WF) || model.startsWith(GATEWAY_TYPE_ITACHRELAYWF)) {
	        if (!model.endsWith(gwType.substring(gwType.length() - 1))) {
                return;
            }
        } else {
            return;
        }

        offest = data.indexOf("Config-URL=");
        if (offest != -1) {
            // The value starts seven characters past the key and runs to the next '>'.
            String IPAddress = data.substring("Config-URL=".length() + offest + 7,
                    data.indexOf(">", "Config-URL=".length() + offest + 7));

            // Keep only the first four dot-separated parts (the IPv4 address)
            Pattern ipPattern = Pattern.compile("\\.");
            String[] splitString = ipPattern.split(IPAddress);
            if (splitString.length >= 4) {
                IPAddress = "";
                for (int i=0; i < 4; i++) {
                	IPAddress += (splitString[i] + ".");
                }
                
                IPAddress = IPAddress.substring(0, IPAddress.length()-1);
                // A local copy means a concurrent stopGWDiscovery() that nulls the field cannot
                // change it between the check and the send. Addresses the gateway manager already
                // holds are skipped.
                Handler handler = discoveredGatewayHandler;
                if (IPAddress != null && IPAddress.length() !=0 
                		&& GlobalApplication.gatewayManager.getGateway(IPAddress)
                				== null && handler != null) {
                	Message msg = handler.obtainMessage();
                	msg.getData().putString(GATEWAY_IP_ADDRESS_KEY, IPAddress);
                	msg.sendToTarget();
                }
            }
        }
        
        
    }
    
    /**
     * Case-insensitive map from a display category to a beacon model prefix; for example, GC-100-6
     * maps to GC-100-06. Any other category gives an empty string.
     */
    private String getGatewayType(String category){
    	String type = "";
    	if (category.equalsIgnoreCase("GC-100-6")) {
    		type = GATEWAY_TYPE_GC1006;
    	} else if (category.equalsIgnoreCase("GC-100-12")) {
    		type = GATEWAY_TYPE_GC100212;
    	} else if (category.equalsIgnoreCase("iTach IR")) {
    		type = GATEWAY_TYPE_ITACHR;
    	} else if (category.equalsIgnoreCase("iTach RS232")) {
    		type = GATEWAY_TYPE_ITACHRS232;
    	} else if (category.equalsIgnoreCase("iTach Relay")) {
    		type = GATEWAY_TYPE_ITACHREALY;
    	}
        return type;
    }
	
}
