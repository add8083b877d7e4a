/*
 * Selects a value out of a tokenized frame by a start index and a count of tokens. Text and volume
 * values extend it and share the same slicing.
 */
package com.lanrozo.feedbacks;

import org.simpleframework.xml.Attribute;

public class DeviceFeedbackValue {
    @Attribute(name="tokenPosition", required=true)
    private int tokenPosition;

    @Attribute(name="spanLength", required=true)
    private int spanLength;

    public int getTokenPosition() {
	return tokenPosition;
    }

    public void setTokenPosition(int tokenPosition) {
	this.tokenPosition = tokenPosition;
    }

    public int getSpanLength() {
	return spanLength;
    }

    public void setSpanLength(int spanLength) {
	this.spanLength = spanLength;
    }

    /**
     * Concatenates tokens[tokenPosition] up to spanLength tokens, never past the array end. For
     * example, position 2 and span 3 over five tokens gives tokens 2, 3 and 4 joined.
     */
    public String getSpannedValue(String[] tokens) {
	String spannedValue = "";
	for (int i = this.getTokenPosition(); i < this.getSpanLength() + this.getTokenPosition() && i < tokens.length; i ++) {
	    spannedValue += tokens[i];
	}

	return spannedValue;
    }

}
