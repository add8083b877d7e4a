/*
 * Sends string requests through an HTTPConnection. The gateway keeps the HTTP method (0 GET, 1
 * POST, 2 PUT), the header text and the credentials itself, so they apply both to a connection
 * created later and to one already open. sendData can switch the method per call through the
 * "method" entry of extraParams, and it sends a Wake-on-LAN packet first when that is enabled.
 * isAuthenticated is forced to true, so the flag kept by IPGateway plays no part here.
 */
package com.lanrozo.gateways.network;

import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.HTTPConnection;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;

import java.util.Map;

public class HTTPGateway extends IPGateway {
	private static final String TYPE = "HTTP";
	private static final String LOG_TAG = HTTPGateway.class.getSimpleName();

	private String httpHeaders;
    private int httpMethod = 0;
	
	public HTTPGateway(String name, String address, int port) {
        super(name, address, port);
	}
	/**
	 * This protected constructor carries the Wake-on-LAN settings through to IPGateway.
	 */
	protected HTTPGateway(final String name, String address, int port, boolean enableWOL, int wolDelay, String macAddress){
        super(name, address, port, enableWOL, wolDelay, macAddress);
    }
	
	@Override
	public boolean isAuthenticated(){
		return true;
	}

	@Override
	public ConnectionStatus getConnectionStatus() {
		return super.getConnectionStatus();
	}

	/**
	 * Data should be a String. The HTTP method (GET, POST or PUT) can be
	 * given through the "method" entry of extraParams; the request itself
	 * is handled by HTTPConnection.
	 */
	@Override
	public boolean sendData(Object data, Path destination, Map<String, Object> extraParams){
		// When data is not a String or the gateway is not connected, nothing is sent and no
		// FAILURE event fires. The result is false either way.
		if(data instanceof String && getConnectionStatus().equals(ConnectionStatus.CONNECTED)){
			if(extraParams != null){
				if(extraParams.containsKey("method")){
					// Goes through setMethod(String), so an unrecognised name leaves the current
					// method in place.
					setMethod(extraParams.get("method").toString());
				}
			}
            // The Wake-on-LAN packet goes out just before the request; this method does not wait
            // for wolDelay.
            if(enableWOL)
                sendWOL();
			
			try{
				connection.sendData(data);
			}
			catch(Exception e){
                BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
                startReconnect(); //there is error regarding the tcp socket, attempts to reconnect
			}
		}
		
		return false;
	}

	@Override
	public Connection createConnection(){
		Path[] httpOutputChannel = new Path[1];

		httpOutputChannel[0] = new Path(this.getGatewayType(), this.name, this.getGatewayType());

		//http uses GET by default. add related headers too
		Connection conn = new HTTPConnection(hostAddress, port, this);
		if(conn != null){
            // A value outside 0 to 2 leaves the new connection's method unset, whereas
            // setMethod(int) falls back to GET.
            switch(httpMethod){
                case 0:
                    ((HTTPConnection)conn).setMethod("GET");
                    break;
                case 1:
                    ((HTTPConnection)conn).setMethod("POST");
                    break;
                case 2:
                    ((HTTPConnection)conn).setMethod("PUT");
                    break;
            }

			((HTTPConnection)conn).setUsername(getUsername());
			((HTTPConnection)conn).setPassword(getPassword());
			((HTTPConnection)conn).setHeaders(httpHeaders);
		}

		return conn;
	}

	public void setDeviceCredentials(String user, String password){
		this.setUsername(user); //for httpConnection, if this credential are provided, connection will use basicAuth
        this.setPassword(password);
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

    public void setMethod(int method){
        httpMethod = method;
		// The raw int is kept in httpMethod even when it maps to the GET default. For example,
		// setMethod(5) stores 5 but sets GET on the live connection.
		if(connection != null){
			switch(method){
				case 1:
					((HTTPConnection)connection).setMethod("POST");
					break;
				case 2:
					((HTTPConnection)connection).setMethod("PUT");
					break;
				case 0:
				default:
					((HTTPConnection)connection).setMethod("GET");
					break;
			}
		}
    }

    public void setMethod(String httpMethodName){
        // Null, empty and "GET" in any case select 0. Names other than GET, POST and PUT change
        // nothing.
        if( "GET".equalsIgnoreCase(httpMethodName) || httpMethodName == null || "".equals(httpMethodName) ){
            setMethod(0);
        }
        else if( "POST".equalsIgnoreCase(httpMethodName) ){
            setMethod(1);
        }
        else if( "PUT".equalsIgnoreCase(httpMethodName) ){
            setMethod(2);
        }
    }

    public int getMethod(){
        return httpMethod;
    }

    public void setHeaders(String headers){
        httpHeaders = headers;
        // Headers reach an existing connection at once; a connection made later gets them in
        // createConnection.
        if(connection != null)
	        ((HTTPConnection)connection).setHeaders(headers);
    }
    
    public String getHeaders(){
        return httpHeaders;
    }
}
