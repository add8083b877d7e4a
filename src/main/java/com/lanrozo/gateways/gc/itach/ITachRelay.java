/*
 * Drives the relay gateway by prefixing each command with "setstate,1:" unless it begins with
 * "getstate", then writing it to the relay port. The destination path and extraParams are not
 * read. Its feedback processor holds one path of type "Relay" on channel 1. Received data is
 * dispatched to it only when the superclass handler returns false.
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
import com.lanrozo.gateways.gc.GCGateway;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Use IP port to communicate. dedicated to itach wifi relay
 */
public class ITachRelay extends GCGateway {
	private static final String TYPE = "iTach Relay";

	public ITachRelay(String gatewayName, String IP){
		super(gatewayName, IP, RELAY_PORT);
	}

	@Override
	public boolean sendData(Object data, Path destination, Map<String, Object> extraParams){
		// Anything other than a byte-array send while connected goes to the else branch, which
		// fires FAILURE and starts a reconnect. The method returns false on every path.
		if(data instanceof byte[] && getConnectionStatus() == ConnectionStatus.CONNECTED){
			byte[] commandBytes = (byte[])data;
			ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
			String header;

			try{

				//start sending mechanism
				String command = new String(commandBytes, "UTF8");
				header = "";

				// For example, the command "1,1" becomes "setstate,1:1,1", while "getstate,1:1" is
				// sent unchanged.
				if(command.indexOf("getstate") != 0){
					header = "setstate,1:";
				}

				dataToSend.write(header.getBytes("UTF8"));
				dataToSend.write(commandBytes);
				dataToSend.write(new byte[]{});

				connection.sendData(dataToSend.toByteArray());
				// Reached only after the write returns without an exception.
				resetTimeout();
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
		//iTach Relay has 1 output channel, 0 input
		Path[] relayOutputChannel = new Path[1];

		relayOutputChannel[0] = new Path(this.getGatewayType(), this.name, "Relay");
		relayOutputChannel[0].setOutputChannel(1); //channels goes from 1-1

		// Channel 1 is the relay's single output, so all feedback maps to this path.
		return new FeedbackProcessor(relayOutputChannel);
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

	@Override
	public boolean onReceiveData(byte[] bytes, Connection source) {
		boolean doNotAddToFeedbackQueue = super.onReceiveData(bytes, source);

        if(!doNotAddToFeedbackQueue){
			GlobalApplication.executorService.execute(new FeedbackProcessor.FeedbackRunnable(feedbackProcessor, bytes));
        }

		// True is returned whether or not the data was dispatched here.
		return true; 
	}

}
