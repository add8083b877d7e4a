/*
 * Base for every controllable gateway. It keeps the host, port, name, UUID and network protocol
 * setting, and builds a FeedbackProcessor and a Connection at construction through factory methods
 * that subclasses can override. Connection work is delegated to that Connection, and the status,
 * disconnect and finishConnecting paths allow it to be null. Subclasses supply the type name and
 * the send and receive behaviour. The host and port setters disconnect before storing a changed
 * value, and both reset paths post a RESET gateway notification to the application's status
 * handler rather than reconnecting directly.
 */
package com.lanrozo.gateways;

import android.os.Message;

import com.lanrozo.activity.NotificationHandler;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.IPConnection;
import com.lanrozo.data.converter.GatewayConverter;
import com.lanrozo.data.devices.Path;
import com.lanrozo.feedbacks.FeedbackProcessor;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "Gateway")
@Convert(GatewayConverter.class)
public abstract class Gateway {

    /**
     * Defaults to 0 and is set only by the four- and five-argument constructors.
     */
    public Integer networkProtocol = 0;

    protected String hostAddress = "";
    protected Integer port = 0;
    protected String name = "";
    /**
     * Stays null unless the five-argument constructor or setUUID supplies a value.
     */
    protected String uuId = null;
    protected FeedbackProcessor feedbackProcessor;
    protected Connection connection;

    /**
     * The factory methods run inside the super constructor, before subclass field initialisers.
     * Overrides of createFeedbackProcessor, createConnection and getGatewayType must therefore not
     * rely on subclass instance fields.
     */
    protected Gateway (String name, String address, Integer port) {
        this.name = name;
        this.hostAddress = address;
        this.port = port;
        feedbackProcessor = createFeedbackProcessor();
        connection = createConnection();
    }

    protected Gateway (String name, String address, Integer port,
                       Integer networkProtocol) {
        this.name = name;
        this.hostAddress = address;
        this.port = port;
        this.networkProtocol = networkProtocol;
        feedbackProcessor = createFeedbackProcessor();
        connection = createConnection();
    }

    protected Gateway (String name, String address, Integer port,
                       Integer networkProtocol, String uuId) {
        this.name = name;
        this.hostAddress = address;
        this.port = port;
        this.networkProtocol = networkProtocol;
        this.uuId = uuId;
        feedbackProcessor = createFeedbackProcessor();
        connection = createConnection();
    }

    /**
     * Registers the processor once for each path in the feedback processor that equals the given
     * one. With the default single path, a path belonging to another gateway adds nothing.
     */
    public void addFeedbackDataProcessor(
            FeedbackProcessor.FeedbackDataProcessor dataProcessor, Path path) {

        for (Path p : feedbackProcessor.getPaths()) {

            if (p.equals(path)) {

                feedbackProcessor
                        .addFeedbackDataProcessor(dataProcessor);
            }
        }
    }

    /**
     * Mirrors addFeedbackDataProcessor: the processor is removed only when the path matches.
     */
    public void removeFeedbackDataProcessor(
            FeedbackProcessor.FeedbackDataProcessor dataProcessor, Path path) {

        for (Path p : feedbackProcessor.getPaths()) {

            if (p.equals(path)) {

                feedbackProcessor
                        .removeFeedbackDataProcessor(dataProcessor);
            }
        }
    }

    public void finishConnecting() {
        // Null when a subclass supplies no connection (the on-board IR), as in disconnect().
        if (connection != null)
            connection.finishConnecting();
    }

    /**
     * Copies the current host and port into the connection only when they differ, so setters can
     * change the address between calls. This needs a non-null connection; the on-board IR gateway
     * overrides this method.
     */
    public ConnectionStatus connect() {
        if (!connection.getHost().equals(hostAddress)
                || connection.getPort() != port) {
            connection.setHostAddress(hostAddress);
            connection.setPort(port);
        }
        return connection.connect();
    }


    public boolean disconnect() {
        if (connection == null)
            return true;
        return connection.disconnect();
    }

    public abstract boolean onReceiveData(byte[] bytes, Connection conn)
            throws Exception;

    public abstract boolean sendData(Object data,
                                     Path path, Map<String, Object> otherData);

    /**
     * A gateway without a connection reports NOT_CONNECTED.
     */
    public synchronized ConnectionStatus getConnectionStatus() {
        return (connection == null) ?
                ConnectionStatus.NOT_CONNECTED : connection.getConnectionStatus();
    }

    protected Connection createConnection() {
        // Passes this gateway to the connection, together with the host and port known at
        // construction.
        return IPConnection.createConnection(hostAddress, port, this);
    }

    /**
     * Drops the link, reapplies the current host and port, and posts a RESET notification; it does
     * not reconnect by itself. Any exception is printed and swallowed, so a failure before the
     * post skips the notification.
     */
    public void resetConnection() {
        try {
            disconnect();
            connection.setHostAddress(hostAddress);
            connection.setPort(port);
            Message message = StartApplicationLaunch.updateStatusHandler
                    .obtainMessage(NotificationHandler.GATEWAY, NotificationHandler.GatewayNotification.RESET, 0);
            message.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected FeedbackProcessor createFeedbackProcessor() {

        // The path is built from the name at construction, so a later setName leaves it unchanged.
        Path[] paths = {
                new Path(getGatewayType(), name, getGatewayType()) };
        return new FeedbackProcessor(paths);
    }

    public abstract String getGatewayType();

    public String getUUID() {
        return uuId;
    }

    public void setUUID(String uuId) {
        // A null argument keeps the current UUID; setName treats null the same way.
        if (uuId != null) {
            this.uuId = uuId;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name != null) {
            this.name = name;
        }
    }

    public final String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String host) {
        // The null check is on the current address, so a gateway built with a null host, such as
        // the on-board IR, ignores this call. Otherwise a different host disconnects first.
        if (hostAddress != null) {
            if (!hostAddress.equals(host)) {
                disconnect();
            }
            hostAddress = host;
        }
    }

    public final int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Port 0 is ignored. With port 4998, setPort(4998) keeps the connection, setPort(0) keeps
        // 4998 without disconnecting, and setPort(23) disconnects and stores 23.
        boolean disable = (port == 0) ? false : true;
        disable &= ((this.port != port) ? true : false);

        if (disable) {
            disconnect();
        }
        this.port = (port == 0) ? this.port : port;
    }

    public void startReconnect() {
        // Unlike resetConnection, this neither reapplies host and port nor catches exceptions from
        // the disconnect or the post.
        disconnect();
        Message message = StartApplicationLaunch.updateStatusHandler
                .obtainMessage(NotificationHandler.GATEWAY, NotificationHandler.GatewayNotification.RESET, 0);
        message.sendToTarget();
    }

    /**
     * Fallback that Gateways.createGateway returns for unknown type names. It has an empty name
     * and host, port 0, an empty type name, and send and receive methods that always return false.
     * Its connection still comes from the default factory.
     */
    public static class UnusableGateway extends Gateway {

        protected UnusableGateway() {
            super("", "", 0, 0);
        }

        @Override
        public String getGatewayType () {
            return "";
        }

        @Override
        public boolean sendData (Object data,
                                 Path path, Map<String, Object> otherData) {
            return false;
        }

        @Override
        public boolean onReceiveData (byte[] bytes, Connection conn) {
            return false;
        }
    }

}
