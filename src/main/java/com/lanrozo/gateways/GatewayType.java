/*
 * Groups gateways under a type name with a fixed flag, mapped to a GatewayType XML element by
 * Simple XML. The constructor parameters carry the same attribute and list annotations as the
 * getters. This lets the serializer build instances through the constructor and write them back
 * through the getters.
 */
package com.lanrozo.gateways;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "GatewayType")
public class GatewayType {
    protected List<Gateway> gateways = new ArrayList<>();
    protected String name;
    protected boolean fixed;

    public GatewayType(@Attribute(name = "name", required = true) String typeName,
            @Attribute(empty = "false", name = "fixed", required = false) boolean Fixed,
            @ElementList(entry = "Gateway", inline = true, required = false) List<Gateway> gatewayList) {
        super();
        this.name = typeName;
        this.fixed = Fixed;
        // A missing Gateway list arrives as null, so the empty ArrayList is kept and getGateways
        // returns an empty list instead of null.
        if (gatewayList != null) {
            this.gateways = gatewayList;
        }
    }

    @ElementList(entry = "Gateway", inline = true, required = false)
    public List<Gateway> getGateways() {
        return gateways;
    }

    @Attribute(name = "fixed", required = false)
    public boolean getFixed() {
        return this.fixed;
    }

    public void setFixed(boolean value) {
        this.fixed = value;
    }

    @Attribute(name = "name", required = true)
    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
