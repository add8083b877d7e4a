/*
 * One text value of a text feedback code: a target to look for, a replacement text and a name. The
 * target is kept in an encoded regular-expression form that DeviceTextFeedbackCode compiles and
 * searches for in the matched data.
 */
package com.lanrozo.feedbacks;

import com.lanrozo.utils.Utility;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.core.Validate;

@Element(name="DeviceTextFeedbackValue")
public class DeviceTextFeedbackValue extends DeviceFeedbackValue {

    @Attribute(name="name", required=true)
    protected String name;

    @Attribute(name="replace", required=true)
    protected String replace;

    @Attribute(name="target", required=true)
    protected String target;

    /**
     * Not an XML attribute; it is filled by validate() after parsing or by setTarget().
     */
    private String encodedTarget;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getReplace() {
        return replace;
    }

    public void setReplace(String value) {
        replace = value;
    }

    public String getTarget() {
        return target;
    }

    public String getEncodedTarget() {
        return encodedTarget;
    }

    /**
     * Keeps the encoded target in step with the raw one, so a target set in code takes effect
     * without validate().
     */
    public void setTarget(String value) {
        target = value;
        encodedTarget = Utility.convertToHexStrRegExp(target);
    }

    /**
     * Called by Simple XML after the attributes are read, since the field setter is not used
     * during parsing.
     */
    @Validate
    public void validate() {
        encodedTarget = Utility.convertToHexStrRegExp(target);
    }
}
