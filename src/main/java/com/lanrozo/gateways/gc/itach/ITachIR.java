/*
 * Frames IR command bytes with an output-channel header and a running message id, then writes them
 * to the gateway's IP connection. It can also stop an IR output. The feedback processor is built
 * with three IR output paths on channels 1 to 3. Incoming replies that begin with "state" are
 * handed to that processor on the shared executor, while "completeir" replies are skipped. The
 * message id counter is static, so every instance of this class draws from one sequence.
 */
package com.lanrozo.gateways.gc.itach;

import android.util.Log;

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

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ITachIR extends GCGateway {
	private static final String LOG_TAG = "";
	private static final String TYPE = Gateways.ITACH_IR;

	/**
	 * Static, so all instances share it. sendData either adopts a caller's positive id or
	 * increments this value.
	 */
	private static int messageId = 0;


	public ITachIR(String gatewayName, String IP){
		super(gatewayName, IP, IR_PORT);
	}

	@Override
	public boolean sendData(Object data, Path destination, Map<String, Object> extraParams){
		// If any check fails (data is not a byte array, the gateway is not connected, or the
		// channel is null or below 1), the else branch fires FAILURE and starts a reconnect. Every
		// path returns false.
		if(data instanceof byte[] && getConnectionStatus() == ConnectionStatus.CONNECTED && destination.getOutputChannel() != null &&
				destination.getOutputChannel() > 0){

			ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
			byte[] commandBytes = (byte[])data;
			String header;
			String footer = "";

			// A positive "messageId" in extraParams replaces the counter and becomes the base for
			// the next increment.
			if(extraParams != null && extraParams.get("messageId") != null && (Integer)extraParams.get("messageId") > 0){
				messageId = (Integer) extraParams.get("messageId");
			}
			else{
				// Wraps at 65535: from 65534 the increment gives 65535 % 65535 = 0.
				messageId = (++messageId)%65535;
			}

			//start sending mechanism
			try{
				String command = new String(commandBytes, "UTF8");
				header = "";

				// Commands that start with "getstate" are sent as they are. All others get the
				// sendir prefix; for example, channel 2 and id 7 give "sendir,1:2,7," followed by
				// the command bytes.
				if(command.indexOf("getstate") != 0){
					header = "sendir,1:"+destination.getOutputChannel()+","+messageId+",";
				}

				dataToSend.write(header.getBytes("UTF8"));
				dataToSend.write(commandBytes);
				dataToSend.write(footer.getBytes());

				connection.sendData(dataToSend.toByteArray());
				resetTimeout(); //has successfully sent data, reset timeout
			}
			catch(Exception e){
				BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
				startReconnect(); //there is error regarding the tcp socket, attempts to reconnect
			}
		}
		else{
			BusProvider.get().fire(new SendStatusEvent(getHostAddress(), getPort(), SendStatus.FAILURE));
			startReconnect(); //there is no active tcp socket, attempts to reconnect
		}

		return false;
	}

	@Override
	public String getGatewayType(){
		return TYPE;
	}

	@Override
	protected Connection createConnection(){
		//create it and store it 
		return IPConnection.createConnection(hostAddress, port, this);
	}

	@Override
	protected FeedbackProcessor createFeedbackProcessor(){
		//iTach has 3 output channel, but no input
		Path[] iTachOutputChannel = new Path[3];

		for(int i = 0 ; i < iTachOutputChannel.length; ++i){
			iTachOutputChannel[i] = new Path(this.getGatewayType(), this.name, Gateways.IR);
			iTachOutputChannel[i].setOutputChannel(i+1); //channels goes from 1-3
		}

		return new FeedbackProcessor(iTachOutputChannel);
	}

	@Override
	public void sendStopIR(Path output){
		// Only IR paths get a stopir command; for example, channel 3 gives "stopir,1:3". A failure
		// here fires FAILURE but does not start a reconnect.
		if(output.getOutputType().equalsIgnoreCase(Gateways.IR)){

			ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
			String header = "stopir,1:"+output.getOutputChannel();

			try{
				dataToSend.write(header.getBytes("UTF8"));
				dataToSend.write(new byte[0]);

				//send data
				connection.sendData(dataToSend.toByteArray());
				resetTimeout();
			}
			catch(Exception e){
				BusProvider.get().fire(new SendStatusEvent(getHostAddress(), getPort(), SendStatus.FAILURE));
			}
		}
	}

	@Override
	public boolean onReceiveData(byte[] bytes, Connection source) {
		try {
			String receivedMsg = new String(bytes, "UTF8");
			// The superclass sees every decoded message before the prefix check, and this method
			// returns true regardless.
			super.onReceiveData(bytes, source);
			//completeir replies need no further processing
			if(receivedMsg.indexOf("completeir") == 0){
				//do nothing
			}
			else if(receivedMsg.indexOf("state") == 0) //if receive state, hand it to the feedback processor
			{
				GlobalApplication.executorService.execute(new FeedbackProcessor.FeedbackRunnable(feedbackProcessor, bytes));
			}
		} catch (UnsupportedEncodingException e) {
			Log.v(LOG_TAG, "Unable to convert bytes to string with UTF-8 encoding", e);
		}

		return true;
	}
}
