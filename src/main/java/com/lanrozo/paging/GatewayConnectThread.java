package com.lanrozo.paging;

import android.util.Log;

import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.event.StopConnecting;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.network.IPGateway;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Thread for connecting to a gateway.
 * This will try to connect to a gateway in a timeout. If the timeout is reached,
 * then the connection will fail and at least a status will be set on the gateway's connection status!
 *
 */
public class GatewayConnectThread implements Callable<ConnectionStatus>, StopConnecting.Handler {
	
	private Gateway gatewayConnection = null;
	/**
	 * -1 means no deadline; a timeout of 0 maps to it.
	 */
	private long connectionTimeout = -1;
	
	private volatile boolean stopFlag = false;
	
	public GatewayConnectThread(Gateway gatewayConnection, int timeout) {
		this.gatewayConnection = gatewayConnection;
		if(timeout != 0){
			connectionTimeout = timeout;
		}
		/*else is set the value at the beginning  : connectionTimeout = -1*/
	}
	
	
	public void stopConnecting(){
		stopFlag = true;
	}
	
	public Gateway getGatewayConnection() {
		return gatewayConnection;
	}

	@Override
	public ConnectionStatus call() {
		Log.v("IRULE_GATEWAY_CONNECT", "Start trying to connect to gateway!");
		// A null gateway returns NOT_CONNECTED without any attempt.
		if (gatewayConnection != null) {
			// Deadline in wall-clock ms. With WOL the delay in seconds is added, e.g. timeout 5000
			// and delay 10 give 15000 ms; it is still ignored when there is no timeout.
			long millisTimeout = new Date().getTime() + connectionTimeout;
			// if WOL is enabled, the WOL delay is added to the timeout
			if (gatewayConnection instanceof IPGateway &&
					((IPGateway) gatewayConnection).isEnableWOL()) {
				
				millisTimeout += (((IPGateway) gatewayConnection).getWolDelay().intValue() * 1000.0);
			}

			// The deadline is checked only after each connect() call, so one slow attempt can run
			// past it.
			while (!stopFlag && gatewayConnection.getConnectionStatus() != ConnectionStatus.CONNECTED) {
				gatewayConnection.connect();
				if (gatewayConnection.getConnectionStatus() == ConnectionStatus.CONNECTED
						|| (connectionTimeout != -1 && (new Date().getTime() > millisTimeout))) {
					break;
				}
				// else wait 1 second before trying to connect again
				// to save CPU resources.
				try {
					Thread.sleep(1000);

				}
				catch (InterruptedException e) {
					// Interruption is logged, the interrupt status is kept and the loop ends.
					Log.d("IRULE_GATEWAY_CONNECT", "Thread was interrupted!");
					Log.v("IRULE_GATEWAY_CONNECT", "Exception : " + e.getMessage(), e);
					Thread.currentThread().interrupt();
					break;
				}
			}
			
			// Runs on every exit: success, stop or timeout.
			gatewayConnection.finishConnecting();
			
			return gatewayConnection.getConnectionStatus();
		} else {
			return ConnectionStatus.NOT_CONNECTED;
		}
	}

	@Override
	public void onStopConnecting(StopConnecting stopConnecting) {
		stopFlag = true;
	}
}
