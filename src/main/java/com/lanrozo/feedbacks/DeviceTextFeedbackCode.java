/*
 * Turns a matched piece of device data into a text update for the UI. Each configured value has a
 * target pattern. The first value whose pattern matches produces a message carrying either its
 * replacement text or the matched data decoded as UTF-8 bytes. The message is sent at once when
 * the code is active; otherwise it is kept in mostRecentMessage so activate() can deliver it
 * later.
 */
package com.lanrozo.feedbacks;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lanrozo.activity.NotificationHandler;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name="DeviceTextFeedbackCode")
class DeviceTextFeedbackCode extends DeviceFeedbackCode {
    @ElementList(entry="DeviceTextFeedbackValue", required=false, inline=true)
    private List<DeviceTextFeedbackValue> textFbValue;

    public List<DeviceTextFeedbackValue> getDeviceTextFeedbackValue() {
        // An absent value list reads as empty, so no message is ever produced in that case.
        return textFbValue != null ? textFbValue : Collections.<DeviceTextFeedbackValue> emptyList();
    }
    
    @Override
    public void activate() {
	// The flag is set before the replay, so new matches after this point are sent directly.
	active = true;

	if (null != mostRecentMessage){
            StartApplicationLaunch.updateStatusHandler.updateTextFeedback(mostRecentMessage);
	}
    }

    /**
     * Returns true only when the value's target is found in lastMatched and a text was put in the
     * message. The caller uses that result to stop at the first matching value.
     */
    private boolean processMessage(long feedbackId, String lastMatched, DeviceTextFeedbackValue curFeedbackTextValue) {
	boolean result = false;

	// The target pattern is compiled again on every call; the encoded target comes from the
	// value's validate() or setTarget().
	Pattern p = Pattern.compile(curFeedbackTextValue.getEncodedTarget());
	Matcher m = p.matcher(lastMatched);

	// The message is taken from the status handler, so sendToTarget() later delivers it there as a
	// text feedback notification.
	Message msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.FEEDBACK, NotificationHandler.FeedbackNotification.TEXT, 0);

	Bundle feedbackBundle = msg.getData();
	feedbackBundle.putLong("ID", feedbackId);
	feedbackBundle.putString("feedbackName", this.getName());

	if (m.find()) {

            result = true;

	    // A non-empty replace attribute wins over the received data. An empty one means the
	    // matched hex is decoded and shown as it is.
	    boolean hasReplacementString = curFeedbackTextValue.getReplace() != null && !curFeedbackTextValue.getReplace().equals("");
	    if (hasReplacementString) {
		feedbackBundle.putString("text",
			curFeedbackTextValue.getReplace());
	    } else {
		try {
		    String translatedMessage = new String(Utility.convertHexStringToByteArray(lastMatched), "UTF-8");
		    feedbackBundle.putString("text", translatedMessage);
		} catch (UnsupportedEncodingException e) {
		    Log.e("FEEDBACK_PROCESSOR", "", e);
		    // When decoding fails no text is stored and false is returned, so the caller goes on
		    // to the next value.
		    return false;
		}
	    }

	    // Set the message that will be sent on ACTIVATE
            // Saving the most recently triggered message
	    if (active) {
		// A copy is stored because the handler takes ownership of the sent message, while
		// activate() needs one of its own to replay.
		mostRecentMessage = Message.obtain(msg);
		msg.sendToTarget();
	    } else {
		mostRecentMessage = msg;
	    }
        }
        
	return result;
    }

    @Override
    protected void prepareMessageForUI(long feedbackId, String lastMatched) {
        // Null or empty matches are ignored. Values are tried in list order until one applies.
        if(lastMatched != null && !lastMatched.equals("")) {
	    for (DeviceTextFeedbackValue curFeedbackTextValue : getDeviceTextFeedbackValue()) {
		if (processMessage(feedbackId, lastMatched, curFeedbackTextValue)) {
		    break;
		}
	    }
	}
    }

    @Override
    protected void processTokenizedFeedbackValue(long feedbackId, String[] tokens) {
	// Unlike the untokenized path, every value is tried on its own token span, so several can fire
	// for one frame.
	for (DeviceTextFeedbackValue curFeedbackTextValue : getDeviceTextFeedbackValue()) {
	    String lastMatched  = curFeedbackTextValue.getSpannedValue(tokens);
	    processMessage(feedbackId, lastMatched, curFeedbackTextValue);
	}
    }
}
