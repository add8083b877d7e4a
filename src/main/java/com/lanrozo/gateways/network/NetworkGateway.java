/*
 * Sends data over a plain TCP or UDP connection. When a username or password is set, it answers a
 * line-based login prompt using the first three received messages: the first reply triggers the
 * username, the second the password, and the third is checked for a refusal. Disconnecting resets
 * the message count, so each new connection repeats the exchange. All received data, including the
 * login messages, is passed on to IPGateway's feedback dispatch. The protocol value (0 TCP, 1 UDP)
 * can be changed per send through extraParams.
 */
package com.lanrozo.gateways.network;

import android.os.Message;
import android.util.Log;

import com.lanrozo.activity.NotificationHandler;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;

import java.util.Map;

/**
 * Use IP port to communicate through classic TCP/IP connection
 */
public class NetworkGateway extends IPGateway {
	
	private static final String TYPE = "Network";

    /**
     * Counts messages received since the last disconnect; onReceiveData uses it to pick the login
     * step.
     */
    private int receivedCount = 0;
    /**
     * 0 means TCP and 1 means UDP, as mapped by setProtocol(String).
     */
    private int networkProtocol = 0;

    /**
     *
     * @param gatewayName
     * @param IP
     * @param port
     */
    public NetworkGateway(String gatewayName, String IP, int port){
		super(gatewayName, IP, port);
	}

    /**
     *
     * @param gatewayName
     * @param IP
     * @param port
     * @param networkProtocol // 0 for TCP, 1 for UDP
     */
    public NetworkGateway(String gatewayName, String IP, int port, int networkProtocol){
        super(gatewayName, IP, port, networkProtocol);
        setProtocol(networkProtocol);
    }

    /**
     *
     * @param gatewayName
     * @param IP
     * @param port
     * @param mac // MAC Address
     * @param enableWakeOnLan // whether device need to enable wakeonlan
     * @param WakeOnLanDelay // delay to send wake on lan before sending the command
     */
    public NetworkGateway(String gatewayName, String IP, int port, String mac, boolean enableWakeOnLan, int WakeOnLanDelay){
        super(gatewayName, IP, port, enableWakeOnLan, WakeOnLanDelay, mac);
    }

    @Override
    public boolean disconnect() {
        // Reset before the base disconnect, so the next connection starts the login from step 1.
        receivedCount = 0;
        return super.disconnect();
    }

    @Override
	public boolean sendData(Object data, Path destination, Map<String, Object> extraParams){
		// Only byte-array data is held back when not connected. Any other data type reaches
		// connection.sendData whatever the status.
		if(data instanceof byte[] && getConnectionStatus() != ConnectionStatus.CONNECTED){
			BusProvider.get().fire(new SendStatusEvent(getHostAddress(), getPort(), SendStatus.FAILURE));
			startReconnect(); //there is no active tcp socket, attempts to reconnect
		}
        else{
            if(extraParams != null){
                if(extraParams.containsKey("networkProtocol")){
                    // A "networkProtocol" name goes through setProtocol(String), so an unknown
                    // name leaves the protocol unchanged.
                    setProtocol(extraParams.get("networkProtocol").toString());
                }
            }
            try{
                connection.sendData(data);
            }
            catch(Exception e){
                e.printStackTrace();

                BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
                startReconnect(); //there is error regarding the tcp socket, 
            }
        }
		
		return false;
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

	@Override
	public boolean onReceiveData(byte[] bytes, Connection source) throws Exception {
        // Counted before the credential check, so the count also rises when no login is
        // configured.
        receivedCount++;
        // Either a non-empty username or a non-empty password starts the login exchange. With both
        // empty, every message goes straight to the base handler.
        if((getUsername() != null && getUsername().length() > 0) || (getPassword() != null && getPassword().length() > 0)){
            switch(receivedCount){
                case 1: //username
                    // Credentials are sent as bytes in the platform default charset, followed by
                    // CRLF.
                    connection.sendData((getUsername()+"\r\n").getBytes());
                    break;
                case 2: //password
                    connection.sendData((getPassword()+"\r\n").getBytes());
                    break;
                case 3: //login
                    // Upper-cased, so "Login failed" becomes "LOGIN FAILED" and its FAIL match
                    // rejects the login. Any reply without FAIL or DENIED counts as a success.
                    String loginResult = (new String(bytes, "UTF8")).toUpperCase();
                    if(loginResult.indexOf("FAIL")==-1 && loginResult.indexOf("DENIED")==-1){
                        setAuthenticated(true);
                    }
                    else{
                        // Disconnecting also resets receivedCount and the authenticated flag. The
                        // UI handler then gets a gateway CHECK message and a toast with the
                        // failure text.
                        disconnect();
                        StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.GATEWAY, NotificationHandler.GatewayNotification.CHECK, 0, null).sendToTarget();

                        Log.d("IRULE_TCP_LOGIN", "Network Authentication Failed");
                        Message msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.TOAST);
                        msg.getData().putString("text", "Network Authentication Failed");
                        msg.sendToTarget();
                    }
                    break;
                default:
                    // From the fourth message on the login is over, and the data passes straight
                    // through.
                    return super.onReceiveData(bytes, source);
            }

            // Each login step still hands the received bytes to the base handler after replying.
            return super.onReceiveData(bytes, source);
        }
        else{
            return super.onReceiveData(bytes, source);
        }
	}

    public void setProtocol(int protocol){
        networkProtocol = protocol;
    }

    public void setProtocol(String protocolName){
        // Null, empty and "TCP" in any case select 0, and "UDP" selects 1. Any other name leaves
        // the value unchanged.
        if( "TCP".equalsIgnoreCase(protocolName) || protocolName == null || "".equals(protocolName) ){
            setProtocol(0);
        }
        else if( "UDP".equalsIgnoreCase(protocolName) ){
            setProtocol(1);
        }
    }

    public int getProtocol(){
        return networkProtocol;
    }
}
