/*
 * Sends commands as HTTP GET, POST or PUT requests when no remote server is in use. connect splits
 * the configured host into scheme, host and path and sets basic auth. sendData then appends each
 * command to that path, moves a POST or PUT query into the body, adds a SOAPAction header for SOAP
 * bodies, and hands the request to the client with the listener's handler. disconnect clears the
 * split parts and the stored credentials, so connect must run again before any local send.
 */
package com.lanrozo.connection;

import android.util.Log;

import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ConnectionStatusEvent;
import com.lanrozo.feedbacks.HTTPListener;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.utils.EasySSLSocketFactory;
import com.loopj.android.http.AsyncHttpClient;

import java.io.StringReader;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.Header;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HTTPConnection extends Connection {
    private static final String LOG_TAG = HTTPConnection.class.getSimpleName();
    private final AsyncHttpClient httpClient;
    private String httpProtocolBlock;
    private String addressBlock;
    private String directoryPath;
    private String httpMethod;
    private String httpHeaders;

    public HTTPConnection (String address, int port, Gateway gate) {
        super(address, port, gate);
        directoryPath = "";
        httpMethod = "GET";
        connectionListener = new HTTPListener(this);
        httpClient = new AsyncHttpClient();
        // The timeout is 300000 ms, five minutes; each request opens a new connection, and https
        // is registered on port 443. Headers and the user agent set on this client apply to every
        // later request.
        httpClient.setTimeout(300000);
        ((DefaultHttpClient) httpClient.getHttpClient()).setReuseStrategy(new NoConnectionReuseStrategy());
        httpClient.getHttpClient().getConnectionManager().getSchemeRegistry().register(new Scheme("https", new EasySSLSocketFactory(), 443));
        httpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        httpClient.setUserAgent("iRule (http://www.homecontrol.example)");
        httpClient.addHeader("Accept", "*/*");

    }

    @Override
    public void sendData(Object dataObject) throws Exception {
        // Anything but UNAVAILABLE means the remote server took or declined the data, so nothing
        // is sent locally.
        SendStatus parentSendData = super.trySendData(dataObject);
        if (parentSendData == SendStatus.UNAVAILABLE) {
            String data = (String) dataObject;
            String postData = "";
            String urlData = directoryPath;

            // A slash is inserted unless the command starts with / or ?, or the path ends in ?;
            // e.g. path /api with command lights?on=1 gives /api/lights?on=1.
            if (!data.startsWith("/") && !data.startsWith("?") && !directoryPath.endsWith("?"))
                urlData += "/" + data;
            else
                urlData += data;


            if (httpMethod.equalsIgnoreCase("POST") || httpMethod.equalsIgnoreCase("PUT")) {
                // Only the first ? splits: /api/lights?on=1 becomes URL /api/lights and body on=1;
                // with no ? the body stays empty.
                String[] postDataBlocks = urlData.split("\\?", 2);
                if (postDataBlocks.length > 1) {
                    urlData = postDataBlocks[0];
                    postData += postDataBlocks[1];
                }
            }

            // Only spaces are escaped, and only in the URL, not in the body.
            urlData = urlData.replace(" ", "%20");
            String soapAction = soapAction(postData);
            // On this request only: a header added to the client would go on its later requests too.
            Header[] soapHeaders = soapAction != null ? new Header[] { new BasicHeader("SOAPAction", soapAction) } : null;

            // The leading slash is dropped because the format already places one after the port,
            // so /api/lights enters as api/lights. The scheme and host come from connect and must
            // have been set there.
            String connectionUrl = String.format("%s://%s:%s/%s", httpProtocolBlock, addressBlock, port, urlData.startsWith("/") ? urlData.replaceFirst("/", "") : urlData);

            if (httpMethod.equalsIgnoreCase("POST")) {
                httpClient.post(null, connectionUrl, soapHeaders, new StringEntity(postData), contentType(httpMethod, soapAction), ((HTTPListener) connectionListener).getHTTPHandler());
            } else if (httpMethod.equalsIgnoreCase("PUT")) {
                httpClient.put(null, connectionUrl, soapHeaders, new StringEntity(postData), contentType(httpMethod, soapAction), ((HTTPListener) connectionListener).getHTTPHandler());
            } else {
                httpClient.get(connectionUrl, ((HTTPListener) connectionListener).getHTTPHandler());
            }
        }
    }

    /** The SOAPAction header of a SOAP envelope body, or null for any other body. */
    public static String soapAction(String postData) throws Exception {
        if (postData != null && postData.contains("http://schemas.xmlsoap.org/soap/envelope")) {
            XPath xpath = XPathFactory.newInstance().newXPath();
            // local-name() matches Body under any namespace prefix; the first element inside it
            // names the action, e.g. SetTarget in namespace urn:x gives "urn:x#SetTarget". If Body
            // has no child element, item(0) is null and the next line throws NullPointerException.
            NodeList list = (NodeList) xpath.evaluate("//*[local-name()='Body']/*", new InputSource(new StringReader(postData)), XPathConstants.NODESET);
            String actionNameSpace = list.item(0).getNamespaceURI();
            String actionLocalName = list.item(0).getLocalName();
            return "\"" + actionNameSpace + "#" + actionLocalName + "\"";
        }
        return null;
    }

    /** The body type of a POST or PUT: text/xml for a POST's SOAP body, else a form. */
    public static String contentType(String method, String soapAction) {
        // A PUT with a SOAP body still gets the form type.
        return soapAction != null && method.equalsIgnoreCase("POST") ? "text/xml" : "application/x-www-form-urlencoded";
    }

    @Override
    public String getHost() {
        // After connect this is the host without scheme or path; before connect or after
        // disconnect it is the raw configured address.
        return addressBlock != null ? addressBlock : hostAddress;
    }

    @Override
    public Integer getPort() { return port; }

    @Override
    public ConnectionStatus connect() {
        // With a remote server the base marks this connection CONNECTED and nothing is set up
        // here; a repeat call while connecting or connected also returns early.
        connectionStatus = super.connect();
        if (connectionStatus != ConnectionStatus.UNAVAILABLE) {
            return getConnectionStatus();
        }

        connectionStatus = ConnectionStatus.CONNECTING;
        String[] protocolBlocks = hostAddress.split("://");
        if (protocolBlocks.length > 1) {
            httpProtocolBlock = protocolBlocks[0];
            addressBlock = protocolBlocks[1];
        } else {
            addressBlock = hostAddress;
            httpProtocolBlock = "http";
        }

        Log.v(LOG_TAG, "Protocol : " + httpProtocolBlock + "\nAddress : " + addressBlock);

        // host/dir then becomes host and path /dir; with no slash the path keeps its previous
        // value, "" after construction or disconnect.
        int directoryPathIndex = addressBlock.indexOf("/");
        if (directoryPathIndex != -1) {
            directoryPath = addressBlock.substring(directoryPathIndex, addressBlock.length());
            addressBlock = addressBlock.substring(0, directoryPathIndex);
        }

        if ((getUsername() != null && !getUsername().equals("") && getPassword() != null && !getPassword().equals(""))) {
            httpClient.setBasicAuth(getUsername(), getPassword());
        }

        BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.CONNECTED, false, false, getUUID()));
        return ConnectionStatus.CONNECTED;
    }

    @Override
    public boolean disconnect() {
        // Does not call the base disconnect, so no remote disconnect request is sent.
        BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, getUUID()));
        addressBlock = null;
        httpProtocolBlock = null;
        directoryPath = "";
        ((DefaultHttpClient) httpClient.getHttpClient()).getCredentialsProvider().clear();
        return true;
    }

    public void setMethod(String method) { httpMethod = method; }

    public String getMethod() { return httpMethod; }

    /** The name=value pairs given to setHeaders, comma separated. */
    public String getHeaders() { return httpHeaders; }

    public void setHeaders(String httpHeaders) {
        this.httpHeaders = httpHeaders;
        // Each comma-separated pair with exactly one = is applied: X-Key=abc,User-Agent=Foo adds
        // header X-Key and sets the user agent to Foo, while a=b=c is skipped. Values cannot
        // contain commas.
        if (httpHeaders != null && httpHeaders != "") {
            String[] headerPairs = httpHeaders.split(",");
            for (int i = 0; i < headerPairs.length; i++) {
                String[] arr = headerPairs[i].split("=");
                if (arr.length == 2) {
                    if (arr[0].equalsIgnoreCase("User-Agent")) {
                        httpClient.setUserAgent(arr[1]);
                    } else {
                        httpClient.addHeader(arr[0], arr[1]);
                    }
                }
            }
        }
    }
}
