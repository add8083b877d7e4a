/*
 * Describes how one feedback value is found in device data: its prefix and suffix become a regular
 * expression, or for tokenized frames a run of tokens is taken. processFeedback and
 * processTokenizedFeedback find matches and hand them to subclasses, which build the UI message.
 * Subclasses also keep the most recent message and decide whether to send it, using the active
 * flag set by activate() and cleared by deactivate().
 */
package com.lanrozo.feedbacks;

import android.os.Message;
import android.util.Log;

import com.lanrozo.utils.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Validate;

public abstract class DeviceFeedbackCode {

    /**
     * Not read from XML. Holds the last message built while inactive or a copy of the last one
     * sent, so activate() can replay it.
     */
    @Transient protected Message mostRecentMessage;
    @Transient protected boolean active = false;

    @Attribute(name="name", required=true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    @Attribute(name="prefix", required=true)
    private String prefix;

    @Attribute(name="suffix", required=true)
    private String suffix;

    /**
     * tokenPosition is the index of the first token and spanLength is how many tokens follow it,
     * used by getSpannedCode.
     */
    @Attribute(name="tokenPosition", required=true)
    private int tokenPosition;
    
    @Attribute(name="spanLength", required=true)
    private int spanLength;

    @Transient private String encodedPrefix;
    @Transient private String encodedSuffix;
    @Transient private Pattern pattern;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String value) {
        this.prefix = value;
        this.encodedPrefix = Utility.convertToHexStrRegExp(prefix);
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String value) {
        this.suffix = value;
        this.encodedSuffix = Utility.convertToHexStrRegExp(suffix);
    }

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

    public String getEncodedPrefix() {
        return encodedPrefix;
    }

    public String getEncodedSuffix() {
        return encodedSuffix;
    }

    public Pattern getPattern() {
        return pattern;
    }

    /**
     * Runs after XML parsing so the encoded prefix, suffix and pattern exist before any matching;
     * setPrefix and setSuffix do not rebuild the pattern.
     */
    @Validate
    public void validate() {
        this.encodedPrefix = Utility.convertToHexStrRegExp(prefix);
        this.encodedSuffix = Utility.convertToHexStrRegExp(suffix);

	buildPattern();
    }

    /**
     * Same trimming as for the frame pattern: start "01.*" and suffix ".*FF" give "01(.*?)FF". An
     * empty suffix gives start + "(.*)", which captures the rest of the input.
     */
    private void buildPattern() {
        String start = getEncodedPrefix();
        while (start.endsWith(".*")) {
            start = start.substring(0, start.length() -2 );
        }
        String stop = getEncodedSuffix();
        while (stop.startsWith(".*")) {
            stop = stop.substring(2, stop.length());
        }
        String patternString = start + "(.*?)" + stop;

        if (stop.length() == 0) {
            patternString = start + "(.*)";
        }

        pattern  = Pattern.compile(patternString);
    }

    public abstract void activate();

    protected void deactivate() {
	this.active = false;
    }

    /**
     * Joins tokens from tokenPosition for spanLength tokens, stopping at the array end. With
     * tokens {"A","B","C","D"}, position 1 and span 2, the result is "BC"; a position past the end
     * gives "".
     */
    private String getSpannedCode(String[] tokens) {
	String spannedCode = "";
	for (int i = this.getTokenPosition(); i < this.getSpanLength() + this.getTokenPosition() && i < tokens.length; i++) {
	    spannedCode += tokens[i];
	}

	return spannedCode;
    }
    
    /**
     * The pattern here only decides whether the code applies. Each match passes the full token
     * array on, and the subclass picks its own value span.
     */
    public void processTokenizedFeedback(long feedbackId, String[] tokens) {
	String spannedCode = getSpannedCode(tokens);

	Matcher matcher = getPattern().matcher(spannedCode);
        while (matcher.find()) {
            Log.i("IRULE_FEEDBACK", "THE WHOLE MATCH IS : " + matcher.group());
            processTokenizedFeedbackValue(feedbackId, tokens);

            // Once the whole spanned text has been handled, stop. With "(.*)" the next find() would
            // match an empty string at the end.
            if (spannedCode.equals(matcher.group())) {
                break;
            }
        }
    }

    /**
     * Each match's first group is the value handed on. With "(.*)" and input "1234", the first
     * find() returns "1234", which equals the input, so the loop stops.
     */
    public void processFeedback(long feedbackId, String feedbackString) {
        Matcher matcher = getPattern().matcher(feedbackString);

        while (matcher.find()) {
            Log.i("IRULE_FEEDBACK", "THE WHOLE MATCH IS : " + matcher.group());
            Log.i("IRULE_FEEDBACK", "THE FIRST GROUP IS : " + matcher.group(1));

            // If the pattern does not have exactly one group, the whole input is used as the
            // value.
            String lastMatched = matcher.groupCount() != 1 ? feedbackString : matcher.group(1);

            prepareMessageForUI(feedbackId, lastMatched);

            if (feedbackString.equals(lastMatched)) {
                break;
            }
        }
    }
        
    protected abstract void processTokenizedFeedbackValue(long feedbackId, String[] tokens);
    protected abstract void prepareMessageForUI(long feedbackId, String lastMatched);

}
