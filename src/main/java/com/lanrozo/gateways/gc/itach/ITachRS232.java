/*
 * Passes command bytes to the gateway's serial port unchanged, with no header and no use of the
 * destination path. Received data is dispatched to a feedback processor holding a single serial
 * path on channel 1, but only when the superclass handler returns false.
 */
package com.lanrozo.gateways.gc.itach;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.IPConnection;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.gc.GCGateway;

import java.util.Map;

public class ITachRS232 extends GCGateway {
	
	private static final String TYPE = Gateways.ITACH_RS232;

	public ITachRS232(String gatewayName, String IP) {
		super(gatewayName, IP, RS232_PORT);
	}

	@Override
	public boolean sendData(Object data, Path destination, Map<String, Object> extraParams){
		// If the gateway is not connected or the data is not a byte array, FAILURE fires and a
		// reconnect starts. Every path returns false.
		if(data instanceof byte[] && getConnectionStatus().equals(ConnectionStatus.CONNECTED)){
			byte[] commandBytes = (byte[]) data;
			
			try{
				connection.sendData(commandBytes);
			}
			catch(Exception e){
				startReconnect(); //there is error regarding the tcp socket, attempts to reconnect
				BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
			}
		}
		else{
			BusProvider.get().fire(new SendStatusEvent(getHostAddress(), getPort(), SendStatus.FAILURE));
			startReconnect(); //there is no active tcp socket, attempts to reconnect
		}
		
		return false;
	}

	@Override
	protected Connection createConnection(){
		//create it and store it
		return IPConnection.createConnection(hostAddress, port, this);
	}

	@Override
	protected FeedbackProcessor createFeedbackProcessor(){
		Path[] rs232InputChannel = {new Path(this.getGatewayType(), this.name, Gateways.SERIAL)};
		// This is the only path the feedback processor knows for this gateway, numbered as channel
		// 1.
		rs232InputChannel[0].setOutputChannel(1);

		return new FeedbackProcessor(rs232InputChannel);
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

    @Override
    public boolean onReceiveData(byte[] data, Connection source) {
        // A true result from the superclass means it has already handled the data, so it is not
        // dispatched a second time.
        boolean doNotAddToFeedbackQueue = super.onReceiveData(data, source);

        if(!doNotAddToFeedbackQueue){
			GlobalApplication.executorService.execute(new FeedbackProcessor.FeedbackRunnable(feedbackProcessor, data));
        }

        // The caller gets false whether or not the data was dispatched.
        return false;
    }
}
