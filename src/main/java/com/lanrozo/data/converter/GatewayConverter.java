/*
 * Converts a gateway element to and from XML attributes for the Simple XML framework. Reading
 * collects every known attribute as a string, with missing ones read as "". It builds the gateway
 * through the Gateways factory, using the parent element's name attribute as the type, then sets
 * extra fields according to the concrete subclass. Writing emits the same attribute names for each
 * subclass, so a written node can be read back. The HAI branch and the IP branch are exclusive,
 * and the HTTP, network and Nest fields are set only inside the IP branch.
 */
package com.lanrozo.data.converter;

import android.util.Log;

import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.OnBoardIRGateway;
import com.lanrozo.gateways.network.HAIGateway;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.gateways.network.IPGateway;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.gateways.network.NetworkGateway;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class GatewayConverter implements Converter<Gateway> {

    /**
     * Any exception, such as one from an absent attribute, is swallowed, so a missing attribute
     * reads as "".
     */
    public static String getAttribute(InputNode in, String attribute) {
        String s = "";
        try
        {
            s = in.getAttribute(attribute).getValue();
        }
        catch(Exception e)
        {
        }

        return s;
    }

    @Override
    public Gateway read(InputNode in) throws Exception {

        String enableWOL = getAttribute(in, "enableWOL");
        String name = getAttribute(in, "name");
        String ipAddress = getAttribute(in, "ipAddress");
        String ipPort = getAttribute(in, "ipPort");
        String httpHeaders = getAttribute(in, "headers");

        String macAddress = getAttribute(in, "macAddress");
        String connectionDelay = getAttribute(in, "connectionDelay");
        String username = getAttribute(in, "username");
        String password = getAttribute(in, "password");
        String method = getAttribute(in, "method");
        String networkProtocol = getAttribute(in, "networkProtocol");
        String key1 = getAttribute(in, "key1");
        String key2 = getAttribute(in, "key2");
        String uuId = getAttribute(in, "uuId");
        String serialNumber = getAttribute(in, "serialNumber");


        int networkProtocolInt = 0;
        // Comparing references against "" matches the literal default returned by getAttribute. An
        // empty value read from the XML fails parseInt instead, and a non-numeric value does too;
        // both leave 0.
        if(networkProtocol != null && networkProtocol != "")
        {
            try
            {
                networkProtocolInt = Integer.parseInt(networkProtocol);
            }
            catch(NumberFormatException e)
            {
                // Do Nothing
            }
        }

        // The gateway type comes from the enclosing element's name attribute, not from this node.
        String gatewayType = in.getParent().getAttribute("name")
                .getValue();

        // An absent port becomes 0 so Integer.valueOf succeeds; a non-numeric port still throws
        // NumberFormatException out of read.
        if(ipPort.equals(""))
            ipPort="0";

        Gateway gateway = Gateways.createGateway(gatewayType, name, ipAddress, Integer.valueOf(ipPort), networkProtocolInt);
        gateway.setUUID(uuId);

        // An HAIGateway receives only its two keys; none of the IP-specific attributes below are
        // applied to it.
        if (gateway instanceof HAIGateway) {
            HAIGateway haiGateway = (HAIGateway) gateway;
            haiGateway.setKey1(key1);
            haiGateway.setKey2(key2);

        } else if (gateway instanceof IPGateway) {
            IPGateway ipGateway = (IPGateway) gateway;
            // Any value other than "true" (ignoring case), including "", gives false.
            ipGateway.setEnableWOL(Boolean.valueOf(enableWOL));
            ipGateway.setMacAddress(macAddress);
            // connectionDelay must be present and numeric for IP gateways, because
            // Integer.valueOf("") throws.
            ipGateway.setWolDelay(Integer.valueOf(connectionDelay));
            ipGateway.setUsername(username);
            ipGateway.setPassword(password);

            if(gateway instanceof HTTPGateway)
            {
                HTTPGateway httpGateway = (HTTPGateway) gateway;

                try {
                    // Numeric values use the int setter; anything else, e.g. "POST" or "", goes to
                    // the String overload.
                    httpGateway.setMethod(Integer.parseInt(method));
                }
                catch (NumberFormatException e)
                {
                    httpGateway.setMethod(method);
                }

                if (httpHeaders != null)
                    httpGateway.setHeaders(httpHeaders);
            }

            if (gateway instanceof NetworkGateway) {
                NetworkGateway networkGateway = (NetworkGateway) gateway;

                // This is the same parsed value already passed to the factory above.
                networkGateway.setProtocol(networkProtocolInt);

            }

            if (gateway instanceof NestGateway) {
                NestGateway nestGateway = (NestGateway) gateway;

                nestGateway.setSerialNumber(serialNumber);

            }
        }

        return gateway;
    }

    @Override
    public void write(OutputNode out, Gateway gateway) throws Exception {

        // Removes the class attribute that Simple XML may add, so the element carries only the
        // attributes written below.
        out.getAttributes().remove("class");
        out.setAttribute("name", gateway.getName());

        if(gateway.getUUID() != null)
        {
            out.setAttribute("uuId", gateway.getUUID());
        }

        // On-board IR gateways carry no host or port.
        if (!(gateway instanceof OnBoardIRGateway)) {
            out.setAttribute("ipAddress", gateway.getHostAddress());
            out.setAttribute("ipPort", Integer.toString(gateway.getPort()));
        }

        if (gateway instanceof HAIGateway) {
            HAIGateway haiGateway = (HAIGateway) gateway;
            out.setAttribute("key1", haiGateway.getKey1());
            out.setAttribute("key2", haiGateway.getKey2());


        } else if (gateway instanceof IPGateway) {
            IPGateway ipGateway = (IPGateway) gateway;
            out.setAttribute("enableWOL",  Boolean.toString(ipGateway.isEnableWOL()));
            out.setAttribute("macAddress", ipGateway.getMacAddress());
            out.setAttribute("connectionDelay", Integer.toString(ipGateway.getWolDelay()));
            out.setAttribute("username", ipGateway.getUsername());
            out.setAttribute("password", ipGateway.getPassword());

            if (gateway instanceof HTTPGateway) {
                HTTPGateway httpGateway = (HTTPGateway) gateway;

                // Written as an integer, which read sends back through the parseInt branch.
                out.setAttribute("method", Integer.valueOf(httpGateway.getMethod()).toString());

                if (httpGateway.getHeaders() != null)
                    out.setAttribute("headers", httpGateway.getHeaders());

            }
            if (gateway instanceof NetworkGateway) {
                NetworkGateway networkGateway = (NetworkGateway) gateway;
                out.setAttribute("networkProtocol", Integer.valueOf(networkGateway.getProtocol()).toString());
            }
            if(gateway instanceof NestGateway)
            {
                NestGateway nestGateway = (NestGateway)gateway;

                out.setAttribute("serialNumber",nestGateway.getSerialNumber());
            }
        }

        // A commit failure is logged and not thrown, so the caller continues as if the node were
        // written.
        try {
            out.commit();
        } catch (Exception e) {
            Log.d("GATEWAY_CONVERTER", "Failed to Commit Gateway Node", e);
        }

    }
}
