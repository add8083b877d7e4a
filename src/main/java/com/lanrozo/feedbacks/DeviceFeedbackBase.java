/*
 * Represents one named group of feedback codes read from XML, a common base for the volume and
 * text group elements. It only carries the name and the list of codes that DeviceFeedback walks to
 * activate or deactivate them.
 */
package com.lanrozo.feedbacks;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

public class DeviceFeedbackBase {

    @Attribute(name="name", required=true)
    protected String name;

    /**
     * Text and volume codes are mixed inline in one list, and each entry is built as the type
     * matching its tag.
     */
    @ElementListUnion({
        @ElementList(inline=true, entry="DeviceTextFeedbackCode", required=false, type=DeviceTextFeedbackCode.class),
        @ElementList(inline=true, entry="DeviceVolumeFeedbackCode", required=false, type=DeviceVolumeFeedbackCode.class)
    })
    protected List<DeviceFeedbackCode> deviceFeedbackCodes;

    public List<DeviceFeedbackCode> getDeviceFeedbackCodes() {
        // An absent list reads as empty, so loops over the codes need no null check.
        return deviceFeedbackCodes == null ? Collections.<DeviceFeedbackCode> emptyList() : deviceFeedbackCodes;
    }

    public void setDeviceFeedbackCodes(List<DeviceFeedbackCode> deviceFeedbackCodes) {
        this.deviceFeedbackCodes = deviceFeedbackCodes;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
