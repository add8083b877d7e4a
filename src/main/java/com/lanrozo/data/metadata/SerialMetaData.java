/*
 * Holds serial port settings for a device and pushes them to a gateway's serial settings web page.
 * configureGateway picks the page and parameter names by gateway type, turns each setting into the
 * code the page expects by searching the option arrays, sends the request and returns the response
 * body as text, or an empty string when nothing came back. A setting with no match in its array is
 * left out of the request.
 */
package com.lanrozo.data.metadata;

import android.util.Log;

import com.lanrozo.connection.URLConnector;
import com.lanrozo.datamanager.GWDetails;

import java.io.IOException;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SerialMetaData")
public class SerialMetaData {

    private static final String LOG_TAG = "SERIAL_METADATA";


    // Option lists; a value's position gives the code sent to the gateway's serial settings page.
    static int ITACH_BAUD_RATE[] = {115200, 57600, 38400, 19200, 14400, 9600, 4800, 2400, 1200};
    /**
     * The GC-100 pages use the position plus one and the iTach page the position itself, so 9600
     * gives B=4 on a GC-100 and BAUD=5 on an iTach.
     */
    static int GC_100_BAUD_RATE[] = {57600, 38400, 19200, 9600, 4800, 2400, 1200};

    /**
     * Flow control and parity codes are the zero-based position, matched ignoring case.
     */
    static String FLOW_CONTROL[] = {"None", "Hardware"};
    static String PARITY[] = {"None", "Odd", "Even"};


    @Attribute(name = "baudRate",required = false)
    protected long baudRate;

    @Attribute(name = "cableType",required = false)
    protected String cableType;

    @Attribute(name = "dataBits",required = false)
    protected int dataBits;

    @Attribute(name = "stopBits",required = false)
    protected int stopBits;

    /**
     * configureGateway calls a method on parity directly, so it must be set before that call.
     */
    @Attribute(name = "parity",required = true)
    protected String parity;

    @Attribute(name = "flowControl",required = false)
    protected String flowControl;

    public long getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(long value) {
        this.baudRate = value;
    }

    public String getCableType() {
        return cableType;
    }

    public void setCableType(String value) {
        this.cableType = value;
    }

    public int getDataBits() {
        return dataBits;
    }

    public void setDataBits(int value) {
        this.dataBits = value;
    }

    public int getStopBits() {
        return stopBits;
    }

    public void setStopBits(int value) {
        this.stopBits = value;
    }

    public String getParity() {
        return parity;
    }

    public void setParity(String value) {
        this.parity = value;
    }

    public String getFlowControl() {
        return flowControl;
    }

    public void setFlowControl(String value) {
        this.flowControl = value;
    }

    public String configureGateway(GWDetails gwDetails, int channel) {

        String serialPage;
        URLConnector request = null;
        boolean sendParams = true;
        byte[] response;
        URLConnector.RequestMethod requestMethod = URLConnector.RequestMethod.GET;


        // The gateway address goes straight into the URL, and the page name is appended per
        // gateway type.
        serialPage = String.format("http://%s/", gwDetails.getGatewayAddress());

        if (gwDetails.getGatewayType().equals("GC-100-6") ||
                gwDetails.getGatewayType().equals("GC-100-12")) {

            // Channel 2 selects Serial2.cgi and port 2; any other channel falls back to port 1.
            int port = 1;

            if (channel == 2) {
                port = 2;
            }

            serialPage += String.format("Serial%d.cgi", port);
            request = new URLConnector(serialPage, null, true);

            request.addParam("C", String.valueOf(port));


            // A baud rate that is not listed adds no B parameter, so the request omits it.
            for (int i = 0; i < GC_100_BAUD_RATE.length; i++) {
                if (this.getBaudRate() == GC_100_BAUD_RATE[i]) {
                    request.addParam("B", String.valueOf(i + 1));
                    break;
                }
            }

            for (int i = 0; i < FLOW_CONTROL.length; i++) {
                if (FLOW_CONTROL[i].equalsIgnoreCase(this.getFlowControl())) {
                    request.addParam("F", String.valueOf(i));
                    break;
                }
            }

            for (int i = 0; i < PARITY.length; i++) {
                if (this.getParity().equalsIgnoreCase(PARITY[i])) {
                    request.addParam("P", String.valueOf(i));
                    break;
                }
            }

            // This branch sends neither data bits nor stop bits, and it goes out with the default
            // GET.
            request.addParam("A", "Apply");

        } else if (gwDetails.getGatewayType().equals("iTach RS232")) {
            serialPage += "serial.htm";
            request = new URLConnector(serialPage, null, true);
            request.addParam("MULTIPORT", "1");

            for (int i = 0; i < ITACH_BAUD_RATE.length; i++) {
                if (this.getBaudRate() == ITACH_BAUD_RATE[i]) {
                    request.addParam("BAUD", String.valueOf(i));
                    break;
                }
            }

            for (int i = 0; i < FLOW_CONTROL.length; i++) {
                if (FLOW_CONTROL[i].equalsIgnoreCase(this.getFlowControl())) {
                    request.addParam("FLOW", String.valueOf(i));
                    break;
                }
            }

            // Stop bits are sent as the count minus one, e.g. 1 becomes 0 and 2 becomes 1.
            request.addParam("STOPBITS", String.valueOf(this.stopBits - 1));

            for (int i = 0; i < PARITY.length; i++) {
                if (this.getParity().equalsIgnoreCase(PARITY[i])) {
                    request.addParam("PARITY", String.valueOf(i));
                    break;
                }
            }

            // Seven data bits send 1; any other value sends 0.
            request.addParam("DATABITS", String.valueOf(this.dataBits == 7 ? 1 : 0));

            request.addParam("clksubmit", "Save");

            // The iTach form is posted as form-encoded data, matching the Content-Type header set
            // below.
            requestMethod = URLConnector.RequestMethod.POST;
            sendParams = true;

            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            request.addHeader("Accept-Charset", "UTF-8");
        }

        response = null;
        // For a gateway type that matches neither branch, request is still null, so the call
        // throws and the generic handler logs it; exceptions here are only logged, not rethrown.
        try {
            response = request.executeUrl(requestMethod, sendParams);
        } catch (IOException exc) {
            Log.d(LOG_TAG, "I/O error");
        } catch (Exception exc) {
            Log.d(LOG_TAG, "An error occurred");
        }

        // Bytes are decoded with the platform default charset, and a failed request gives an empty
        // string.
        String responseCode = response == null ? "" : new String(response);
        Log.d(LOG_TAG, "Response = " + responseCode);

        return responseCode;
    }
}
