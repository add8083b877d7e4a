package com.lanrozo.data.converter;

import android.util.Log;

import com.lanrozo.data.devices.Path;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class PathConverter implements Converter<Path> {
    private static final String LOG_TAG = "Path Converter";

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
            p.setOutputChannel(Integer.valueOf(outputChannel));
        }catch (Exception e){}
        return p;
    }

    @Override
    public void write(OutputNode node, Path path) throws Exception {
        Log.i (LOG_TAG, "Writing Path");

        if (path.isLinked()) {
            OutputNode gtn = node.getChild("DataElement");
            gtn.setAttribute("id", "0");
            gtn.setAttribute("name", path.getGatewayType());
            OutputNode gn = node.getChild("DataElement");
            gn.setAttribute("id", "0");
            gn.setAttribute("name", path.getGatewayName());
            OutputNode otype = node.getChild("DataElement");
            otype.setAttribute("id", "0");
            otype.setAttribute("name", path.getOutputType());
            OutputNode oc = node.getChild("DataElement");
            oc.setAttribute("id", "0");
            if (path.getOutputChannel() != null) {
                if (path.getGatewayType().equalsIgnoreCase("HTTP")
                        || path.getGatewayType().equalsIgnoreCase("Network")) {
                    oc.setAttribute("name", "");
                } else {
                    oc.setAttribute("name", path.getOutputChannel().toString());
                }
            } else {
                oc.setAttribute("name", "");
            }
            node.commit();
        }else {
            for (String x : node.getAttributes()) {
                node.getAttributes().remove(x);
            }
            node.remove();
        }
    }

}
