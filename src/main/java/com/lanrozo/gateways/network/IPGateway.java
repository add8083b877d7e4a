/*
 * Abstract base for IP gateways that holds Wake-on-LAN settings, login credentials and an
 * authenticated flag. connect() may send a Wake-on-LAN packet to macAddress before delegating to
 * Gateway, and disconnect() clears the flag. The credential setters push new values to an existing
 * connection. Subclasses set the flag through setAuthenticated during their own login handling.
 * Every received message is handed to the feedback processor on the shared executor.
 */
package com.lanrozo.gateways.network;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.remote.MinionServer;
import com.lanrozo.utils.Utility;

/**
 * For network auth usage
 */
public abstract class IPGateway extends Gateway{
    private static final String LOG_TAG = "IP_GATEWAY";

    protected Integer wolDelay = 0;
    protected boolean enableWOL = false;
    protected String  macAddress = "";

    private String username = "";
    private String password = "";

    private boolean authenticated = false;

    /**
     * Gateway for devices which use IP.
     * @param name of the device
     * @param ip the address of the device
     * @param port the port dedicated to the device, e.g. 4998
     */
    public IPGateway(String name, String ip, int port){
        super(name, ip, port);
    }

    public IPGateway(String name, String ip, int port, int networkProtocol){
        super(name, ip, port, networkProtocol);
    }

    /**
     * Calls the three-argument super constructor, then applies the Wake-on-LAN settings through
     * their setters, so a null MAC keeps the empty default.
     */
    protected IPGateway(final String name, String address, int port, boolean enableWOL, int wolDelay, String macAddress){
        super(name, address, port);
        setEnableWOL(enableWOL);
        setWolDelay(wolDelay);
        setMacAddress(macAddress);
    }

    protected final void sendWOL(){
        Utility.sendWOL(macAddress);
    }

    @Override
    public ConnectionStatus connect(){
        if(enableWOL){
            // The packet is skipped when MinionServer.shouldUseMinion() returns true, even if
            // Wake-on-LAN is enabled.
            if(!MinionServer.shouldUseMinion())
                sendWOL();
        }
        return super.connect();
    }

    @Override
    public boolean disconnect() {
        // Cleared before the connection closes, so isAuthenticated reports false until a subclass
        // sets it again after the next login.
        authenticated = false;
        return super.disconnect();
    }

    protected void setAuthenticated(boolean auth){
        authenticated = auth;
    }

    public boolean isAuthenticated(){
        return authenticated;
    }

    public Integer getWolDelay(){
        return wolDelay;
    }

    public void setWolDelay(Integer wolDelay){
        this.wolDelay = wolDelay;
    }
    public boolean isEnableWOL(){
        return enableWOL;
    }
    public void setEnableWOL(boolean enableWOL){
        this.enableWOL = enableWOL;
    }

    public String getMacAddress(){
        return macAddress;
    }

    public void setMacAddress(String macAddress){
        // A null MAC is ignored and the previous value stays.
        if(macAddress != null)
            this.macAddress = macAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        // The value is stored even when no connection exists yet; HTTPGateway copies it onto the
        // connection it creates.
        if(connection != null)
            connection.setUsername(this.username);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        if(connection != null)
            connection.setPassword(this.password);
    }

    @Override
    public boolean onReceiveData(byte[] feedbackBytes, Connection connection) throws Exception {
        // Runs on the shared executor, so this returns before feedback processing finishes.
        GlobalApplication.executorService.execute(new FeedbackProcessor.FeedbackRunnable(feedbackProcessor, feedbackBytes));
        /*
         * returns true when there is no need to add data to feedback processor queue
         */
        return true;
    }

}
