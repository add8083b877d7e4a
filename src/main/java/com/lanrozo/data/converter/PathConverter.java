/*
 * Serializes a Path as four DataElement children and reads it back for Simple XML, which applies
 * it through the @Convert annotation on Path. The children carry, in this fixed order, gateway
 * type, gateway name, output type and output channel, each in the name attribute. Writing emits
 * the children only when the path resolves to a gateway; otherwise the whole element is dropped
 * from the output.
 */
package com.lanrozo.data.converter;

import android.util.Log;

import com.lanrozo.data.devices.Path;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class PathConverter implements Converter<Path> {
    private static final String LOG_TAG = "Path Converter";

    /**
     * Children are read by position. Any failure, such as a missing element or a channel that is
     * not an integer, stops reading and returns the Path with only the fields read before it.
     */
    @Override
    public Path read(InputNode node) throws Exception {
        Log.i (LOG_TAG, "Reading Path");
        Path p = new Path();
        try{
            final String gatewayType = node.getNext("DataElement").getAttribute("name").getValue();
            p.setGatewayType(gatewayType);
            final String gatewayName = node.getNext("DataElement").getAttribute("name").getValue();
            p.setGatewayName(gatewayName);
            final String outputType = node.getNext("DataElement").getAttribute("name").getValue();
            p.setOutputType(outputType);
            final String outputChannel = node.getNext("DataElement").getAttribute("name").getValue();
            // An empty channel, as written for HTTP or Network gateways, makes Integer.valueOf
            // throw, so the channel keeps its default of 0.
            p.setOutputChannel(Integer.valueOf(outputChannel));
        }catch (Exception e){}
        return p;
    }

    @Override
    public void write(OutputNode node, Path path) throws Exception {
        Log.i (LOG_TAG, "Writing Path");

        if (path.isLinked()) {
            OutputNode gatewayTypeNode = node.getChild("DataElement");
            // Every child gets an id of "0"; read never looks at it.
            gatewayTypeNode.setAttribute("id", "0");
            gatewayTypeNode.setAttribute("name", path.getGatewayType());
            OutputNode gatewayNameNode = node.getChild("DataElement");
            gatewayNameNode.setAttribute("id", "0");
            gatewayNameNode.setAttribute("name", path.getGatewayName());
            OutputNode outputTypeNode = node.getChild("DataElement");
            outputTypeNode.setAttribute("id", "0");
            outputTypeNode.setAttribute("name", path.getOutputType());
            OutputNode outputChannelNode = node.getChild("DataElement");
            outputChannelNode.setAttribute("id", "0");
            if (path.getOutputChannel() != null) {
                // HTTP and Network paths, matched case-insensitively, write an empty channel even
                // when one is set.
                if (path.getGatewayType().equalsIgnoreCase("HTTP")
                        || path.getGatewayType().equalsIgnoreCase("Network")) {
                    outputChannelNode.setAttribute("name", "");
                } else {
                    outputChannelNode.setAttribute("name", path.getOutputChannel().toString());
                }
            } else {
                outputChannelNode.setAttribute("name", "");
            }
            node.commit();
        }else {
            // Unlinked paths leave nothing behind: the node's attributes are stripped and the node
            // itself is removed.
            for (String x : node.getAttributes()) {
                node.getAttributes().remove(x);
            }
            node.remove();
        }
    }

}
