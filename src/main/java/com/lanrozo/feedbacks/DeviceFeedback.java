/*
 * Holds one device's feedback definition as read from XML and the regular expression used to cut a
 * frame out of incoming data. After parsing, validate() turns the start, end and delimiter strings
 * into encoded forms and builds the frame pattern. The object owns a list of feedback groups, each
 * holding feedback codes. activate() and deactivate() walk every code in every group so that the
 * codes start or stop sending UI messages together.
 */
package com.lanrozo.feedbacks;

import com.lanrozo.datamanager.DataObjectModel;
import com.lanrozo.utils.Utility;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.core.Validate;

@Element(name="DeviceFeedback")
public class DeviceFeedback implements DataObjectModel {

    @Attribute(name="delimiter",  required=true) protected String delimiter;
    @Attribute(name="device",     required=true) protected Long deviceId;
    @Attribute(name="endsWith",   required=false) protected String endsWith;
    @Attribute(name="id",         required=true) protected Long id;
    @Attribute(name="length",     required=true) private Integer length;
    @Attribute(name="name",       required=true) protected String name;
    @Attribute(name="startsWith", required=false) protected String startsWith;
    @Attribute(name="tokenized",  required=true) protected Boolean tokenized;

    /**
     * The union lets volume and text groups sit inline in one list, in the order they appear in
     * the XML.
     */
    @ElementListUnion({
        @ElementList(inline=true, entry="DeviceVolumeFeedback", required=false, type=DeviceVolumeFeedback.class),
        @ElementList(inline=true, entry="DeviceTextFeedback", required=false, type=DeviceTextFeedback.class)
    })
    protected List<DeviceFeedbackBase> feedbacks;
    /**
     * These encoded strings and the pattern are not XML attributes; they are derived from the raw
     * attributes in validate() or in the matching setters.
     */
    private String encodedStartsWith = null;
    private String encodedEndsWith = null;
    private String encodedDelimiter = null;
    private Pattern pattern = null;
        
    public List<DeviceFeedbackBase> getDeviceFeedbacks() {
        // Returns an empty list instead of null when the XML had no groups, so callers can loop
        // without a null check.
        return feedbacks != null ? feedbacks : Collections.<DeviceFeedbackBase>emptyList();
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long value) {
        deviceId = value;
    }

    /**
     * The value is unboxed here, so it relies on the required length attribute having been set.
     */
    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getEndsWith() {
        return endsWith;
    }

    public void setEndsWith(String value) {
        this.endsWith = value;
        // The setters refresh only the encoded string; the frame pattern is built in validate()
        // and is not rebuilt here.
        encodedEndsWith = Utility.convertToHexStrRegExp(endsWith);
    }

    public Pattern getPattern() {
        return pattern;
    }

    public long getId() {
        return id;
    }

    public void setId(long value) {
        id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getStartsWith() {
        return startsWith;
    }

    public String getEncodedStartsWith() {
        return encodedStartsWith;
    }

    public String getEncodedEndsWith() {
        return encodedEndsWith;
    }

    public void setStartsWith(String value) {
        startsWith = value;
        encodedStartsWith = Utility.convertToHexStrRegExp(startsWith);
    }

    public boolean isTokenized() {
        return tokenized;
    }

    public void setTokenized(boolean tokenized) {
        this.tokenized = tokenized;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
        // The delimiter uses the plain hex conversion rather than the regular-expression one used
        // for startsWith and endsWith.
        encodedDelimiter = Utility.convertToHexStr(delimiter);
    }

    public String getEncodedDelimiter() {
        return encodedDelimiter;
    }

    @Override
    public String getCategoryId() {
	// The category id is the numeric id as text, e.g. an id of 12 gives "12".
	return String.valueOf(this.getId());
    }

    @Override
    public String getCategoryName() {
	return null;
    }

    @Override
    public boolean isHome() {
	return false;
    }

    @Override
    public boolean isHidden() {
	return false;
    }

    /**
     * Simple XML calls this after the attributes are filled, so the encoded strings and the
     * pattern are ready before any data is matched.
     */
    @Validate
    public void validate() {
        encodedStartsWith = Utility.convertToHexStrRegExp(startsWith);
        encodedEndsWith = Utility.convertToHexStrRegExp(endsWith);
        encodedDelimiter = Utility.convertToHexStr(delimiter);
        buildPattern();
    }

    /**
     * Turns on every code so each one can send its saved latest message to the UI.
     */
    public void activate() {
	for (DeviceFeedbackBase f : this.getDeviceFeedbacks()) {
	    for (DeviceFeedbackCode fb : f.getDeviceFeedbackCodes()) {
		fb.activate();
	    }
	}
    }

    public void deactivate() {
	for (DeviceFeedbackBase f : this.getDeviceFeedbacks()) {
	    for (DeviceFeedbackCode fb : f.getDeviceFeedbackCodes()) {
		fb.deactivate();
	    }
	}	
    }

    /**
     * Trailing ".*" on the start and leading ".*" on the end are stripped so they cannot swallow
     * the captured group. For example, start "AB.*" and end ".*CD" give "AB(.*?)CD".
     */
    private void buildPattern() {
        String begin = getEncodedStartsWith();
        while (begin.endsWith(".*")) {
            begin = begin.substring(0, begin.length() -2 );
        }
        String stop = getEncodedEndsWith();
        while (stop.startsWith(".*")) {
            stop = stop.substring(2, stop.length());
        }
        String patternString = begin + "(.*?)" + stop;

        // With neither bound the whole input is captured. With only a start, e.g. "AB", "AB(.+)"
        // needs at least one character after it. With only an end, the lazy "(.*?)CD" form is
        // kept.
        if (begin.length() == 0 && stop.length() == 0) {
            patternString = "(.*)";
        } else if (begin.length() != 0 && stop.length() == 0) {
            patternString = begin + "(.+)";
        }

        pattern = Pattern.compile(patternString);
    }
}
