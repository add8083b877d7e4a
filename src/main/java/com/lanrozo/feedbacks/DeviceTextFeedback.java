/*
 * XML element type for a group of text feedback codes; it adds nothing to its base.
 */
package com.lanrozo.feedbacks;

import org.simpleframework.xml.Element;

@Element(name = "DeviceTextFeedback")
public class DeviceTextFeedback  extends DeviceFeedbackBase {

}
