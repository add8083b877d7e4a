/*
 * Holds a volume-feedback page element that Simple XML fills from its attributes, plus an optional
 * inline list of VolumeFeedbackCode children. Some getters adapt raw values for display: the font
 * size is scaled down and the text alignment is mapped to an Android Gravity. The feedback codes
 * tie the element to devices. Each code id is looked up in the feedbacks.xml model to get a device
 * id, and that id is looked up in devices.xml. setVariable lets a named runtime variable overwrite
 * any attribute bound to it, parsing the string into the field's type before delegating to the
 * parent.
 */
package com.lanrozo.data.panel;

import android.view.Gravity;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.feedbacks.DeviceFeedback;
import com.lanrozo.feedbacks.Feedbacks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * represents the VolumeFeedback element
 */
@Element(name = VolumeFeedback.VOLUME_FEEDBACK)
public class VolumeFeedback extends PageElement implements InteractsWithDevice, FeedbackElement {

    public static final String VOLUME_FEEDBACK = "VolumeFeedback";
    public static final String VOLUME_FEEDBACK_CODE = "VolumeFeedbackCode";

    public static final String VOLUME_FEEDBACK_DISPLAY_OPTION = "displayOption";
    public static final String VOLUME_FEEDBACK_DISPLAY_TIME = "displayTime";
    public static final String VOLUME_FEEDBACK_FONT = "font";
    public static final String VOLUME_FEEDBACK_FONT_BOLD = "fontBold";
    public static final String VOLUME_FEEDBACK_FONT_SIZE = "fontSize";
    public static final String VOLUME_FEEDBACK_TEXT_ALIGNMENT = "textAlignment";
    public static final String VOLUME_FEEDBACK_TEXT_COLOR = "textColor";

    public static final String DISPLAY_BOTH = "both";
    public static final String DISPLAY_TEXT_ONLY = "number only";
    public static final String DISPLAY_BAR_ONLY = "bar only";

    /**
     * VolumeFeedbackCode children sit directly under this element with no wrapper; since the list
     * is not required, a document without them leaves the field null, which getVolumeFeedbackCode
     * hides.
     */
    @ElementList(entry = VOLUME_FEEDBACK_CODE, inline = true, required = false)
    protected List<VolumeFeedbackCode> volumeFeedbackCode;

    /**
     * Every attribute from here down is required, so Simple XML rejects an element that lacks any
     * of them.
     */
    @Attribute(name = VOLUME_FEEDBACK_DISPLAY_OPTION, required = true)
    protected String displayOption;
    @Attribute(name = VOLUME_FEEDBACK_DISPLAY_TIME, required = true)
    protected Double displayTime;
    @Attribute(name = VOLUME_FEEDBACK_FONT, required = true)
    protected String font;
    @Attribute(name = VOLUME_FEEDBACK_FONT_BOLD, required = true)
    protected Boolean fontBold;
    @Attribute(name = VOLUME_FEEDBACK_FONT_SIZE, required = true)
    protected Integer fontSize;
    @Attribute(name = VOLUME_FEEDBACK_TEXT_ALIGNMENT, required = true)
    protected String textAlignment;
    @Attribute(name = VOLUME_FEEDBACK_TEXT_COLOR, required = true)
    protected String textColor;

    public List<VolumeFeedbackCode> getVolumeFeedbackCode() {
        // Returns the shared immutable empty list instead of null, so callers can iterate without
        // a null check but cannot add to the result in that case.
        return volumeFeedbackCode != null ? volumeFeedbackCode : Collections.<VolumeFeedbackCode> emptyList();
    }

    public String getDisplayOption() {
        return displayOption;
    }

    public void setDisplayOption(String value) {
        this.displayOption = value;
    }

    public Double getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(double value) {
        this.displayTime = value;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String value) {
        this.font = value;
    }

    public Boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(Boolean fontBold) {
        this.fontBold = fontBold;
    }

    /**
     * The float result is truncated toward zero: a stored 20 gives 20 - 1.0 = 19, and a stored 15
     * gives 15 - 0.75 = 14.25, so 14.
     */
    public Integer getFontSize() {
        // font is shrunk by 5%
        return (int) (fontSize - fontSize * 0.05f);
    }

    public void setFontSize(Integer value) {
        this.fontSize = value;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public int getGravity() {
        // "LEFT" and "RIGHT" are matched case-insensitively and also centred vertically; any other
        // value, such as "center", falls through to Gravity.CENTER.
        return textAlignment.equalsIgnoreCase("LEFT") ? Gravity.LEFT | Gravity.CENTER_VERTICAL
                : textAlignment.equalsIgnoreCase("RIGHT") ? Gravity.RIGHT | Gravity.CENTER_VERTICAL
                        : Gravity.CENTER;
    }

    public void setTextAlignment(String value) {
        this.textAlignment = value;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String value) {
        this.textColor = value;
    }

    @Override
    public Collection<? extends Device> getDevices() {
        Collection<Device> devicesInteractedWith = new ArrayList<Device>();

        // Both models come from the shared data manager by file name; each code is then resolved
        // in two steps, from feedback id to DeviceFeedback and from its device id to a Device.
        Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class,
                "devices.xml");
        Feedbacks feedbacks = (Feedbacks) GlobalApplication.dataManager.getDataObjectModelById(null, Feedbacks.class,
                "feedbacks.xml");

        for (VolumeFeedbackCode code : getVolumeFeedbackCode()) {
            DeviceFeedback feedback = feedbacks.getDeviceFeedback(code.getId());
            // A code whose feedback or device cannot be found is skipped; two codes that lead to
            // the same device add it twice, because the list is not deduplicated.
            if (feedback != null) {
                Device d = devices.getDevice(feedback.getDeviceId());
                if (d != null)
                    devicesInteractedWith.add(d);
            }
        }

        // An empty result is replaced by the immutable empty list, so callers must not modify what
        // this returns.
        if (devicesInteractedWith.size() <= 0)
            devicesInteractedWith = Collections.emptyList();

        return devicesInteractedWith;
    }

    @Override
    public Collection<Long> getDeviceFeedbacksId() {
        Collection<Long> feedbackIds = new ArrayList<Long>();

        // One id per code, in list order and including duplicates; the names method below follows
        // the same pattern.
        for (VolumeFeedbackCode code : getVolumeFeedbackCode()) {
            feedbackIds.add(code.getId());
        }

        if (feedbackIds.size() <= 0)
            feedbackIds = Collections.emptyList();

        return feedbackIds;
    }

    @Override
    public Collection<String> getDeviceFeedbacksNames() {
        Collection<String> feedbackNames = new ArrayList<String>();

        for (VolumeFeedbackCode code : getVolumeFeedbackCode()) {
            feedbackNames.add(code.getName());
        }

        if (feedbackNames.size() <= 0)
            feedbackNames = Collections.emptyList();

        return feedbackNames;
    }

    @Override
    public List<String> setVariable(String varName, String varValue) {

        List<String> fieldNames = new ArrayList<String>();

        // Each Variable maps a field (its name) to a variable name (its value); when that value
        // equals varName, the field is set from varValue and its name is recorded.
        for (Variable variable : getVariables()) {
            String objVarField = variable.getName();
            String objVarName = variable.getValue();
            if (objVarName.equals(varName)) {
                if (objVarField.equals(VOLUME_FEEDBACK_DISPLAY_OPTION)) {
                    this.setDisplayOption(varValue);
                    fieldNames.add(objVarField);
                } else if (objVarField.equals(VOLUME_FEEDBACK_DISPLAY_TIME)) {
                    // parseDouble here and parseInt for fontSize throw NumberFormatException on
                    // malformed text, which stops the loop with earlier fields already changed;
                    // parseBoolean never throws and gives false for anything other than "true", in
                    // any letter case.
                    this.setDisplayTime(Double.parseDouble(varValue));
                    fieldNames.add(objVarField);
                } else if (objVarField.equals(VOLUME_FEEDBACK_FONT)) {
                    this.setFont(varValue);
                    fieldNames.add(objVarField);
                } else if (objVarField.equals(VOLUME_FEEDBACK_FONT_BOLD)) {
                    this.setFontBold(Boolean.parseBoolean(varValue));
                    fieldNames.add(objVarField);
                } else if (objVarField.equals(VOLUME_FEEDBACK_FONT_SIZE)) {
                    this.setFontSize(Integer.parseInt(varValue));
                    fieldNames.add(objVarField);
                } else if (objVarField.equals(VOLUME_FEEDBACK_TEXT_ALIGNMENT)) {
                    this.setTextAlignment(varValue);
                    fieldNames.add(objVarField);
                } else if (objVarField.equals(VOLUME_FEEDBACK_TEXT_COLOR)) {
                    this.setTextColor(varValue);
                    fieldNames.add(objVarField);
                }
            }
        }

        // The parent's bindings are applied after this class's own, and their field names are
        // appended, so the returned list covers both levels in that order.
        fieldNames.addAll(super.setVariable(varName, varValue));

        return fieldNames;
    }

}
