/*
 * XML element type for a group of volume feedback codes; it adds nothing to its base.
 */
package com.lanrozo.feedbacks;

import org.simpleframework.xml.Element;

@Element(name = "DeviceVolumeFeedback")
public class DeviceVolumeFeedback extends DeviceFeedbackBase {

}
