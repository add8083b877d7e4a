/*
 * Converts a matched piece of device data into a number, optionally passes it through a formula,
 * and shows it as a level for the UI. The value's format and notation decide how the text is
 * parsed; min and max turn it into a seekbar percentage, and units choose the display string. Like
 * the text code, it sends the message when active and otherwise keeps it for activate() to replay.
 */
package com.lanrozo.feedbacks;

import android.os.Message;
import android.util.Log;

import com.lanrozo.activity.NotificationHandler;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Locale;

import net.sourceforge.bracer.BracerParser;

import org.simpleframework.xml.Element;

@Element(name="DeviceVolumeFeedbackCode")
class DeviceVolumeFeedbackCode extends DeviceFeedbackCode {
    private static final String LOG_TAG = "VOL_FEEDBACK_CODE";

    @Element(name="DeviceVolumeFeedbackValue", required=false)
    private DeviceVolumeFeedbackValue volumeFeedbackValue;

    public DeviceVolumeFeedbackValue getDeviceVolumeFeedbackValue() {
        return volumeFeedbackValue;
    }

    public void setDeviceVolumeFeedbackValue(DeviceVolumeFeedbackValue value) {
        volumeFeedbackValue = value;
    }

    @Override
    public void activate() {
	this.active = true;

	if (null != mostRecentMessage) {
            StartApplicationLaunch.updateStatusHandler.updateVolumeFeedback(mostRecentMessage);
	}
    }

    @Override
    protected void processTokenizedFeedbackValue(long feedbackId, String[] tokens) {
	// Uses this code's single value element; its span selects the tokens holding the number.
	String lastMatched = volumeFeedbackValue.getSpannedValue(tokens);

	prepareMessageForUI(feedbackId, lastMatched);
    }

    @Override
    protected void prepareMessageForUI(long feedbackId, String lastMatched) {
	// Empty or null input produces no message. A parse or formula failure logs the input and
	// returns without sending anything.
	if(lastMatched != null && !lastMatched.equals("")) {
	    double numericValue;
	    try {
		numericValue = 0;
		// For "ascii" the hex is decoded to characters first. Any other format, or any other
		// notation, leaves the value at 0.
		if(volumeFeedbackValue.getFormat().equalsIgnoreCase("ascii")) {
		    String s = new String(Utility.convertHexStringToByteArray(lastMatched), "UTF-8");

		    if(volumeFeedbackValue.getNotation().equalsIgnoreCase("decimal")) {
			if (volumeFeedbackValue.getRadixPosition() >= 0) {
			    // Inserts a point at the radix position, capped at the length: "1234" with
			    // position 2 gives "12.34", and with position 9 it gives "1234.", which parses as
			    // 1234.0.
			    s = new StringBuffer(s).insert(Math.min(s.length(), volumeFeedbackValue.getRadixPosition()), ".").toString();
			}
			numericValue = Double.valueOf(s);

		    } else if(volumeFeedbackValue.getNotation().equalsIgnoreCase("hexadecimal")) {
			numericValue =  Integer.valueOf(Integer.parseInt(s, 16)).doubleValue();
		    }
		}
		else if(volumeFeedbackValue.getFormat().equalsIgnoreCase("binary")) {
		    // For "binary" the letter x is removed and the rest is read as hex, so "0x1F" becomes
		    // "01F", which is 31.
		    numericValue = Integer.valueOf(Integer.parseInt(lastMatched.replace("x", ""), 16)).doubleValue();
		}

		if(volumeFeedbackValue.getFormula().length() > 0) {
                    // The formula is used only when it mentions x. Every x is replaced by the
                    // number's text, so "x/2" with 40.0 becomes "40.0/2", which gives 20.0.
                    if (volumeFeedbackValue.getFormula().contains("x") || volumeFeedbackValue.getFormula().contains("X")) {
                        String formula = volumeFeedbackValue.getFormula().toLowerCase(Locale.getDefault());
                        BracerParser bp = new BracerParser(2);
                        formula = formula.replace("x",String.valueOf(numericValue));
                        bp.parse(formula);

                        numericValue = Double.valueOf(bp.evaluate());
                    }
                }
            } catch (NumberFormatException ex) {
		Log.e(LOG_TAG,"Last Matched = "+lastMatched);
		return;
	    } catch (UnsupportedEncodingException ex) {
		Log.e(LOG_TAG,"Last Matched = "+lastMatched);
		return;
            } catch (ParseException ex) {
                Log.e(LOG_TAG,"Last Matched = "+lastMatched);
                return;
            }

	    // A zero range is treated as 1 so the division cannot fail. With min 0, max 80 and value
	    // 20, percent is 25.0.
	    int n = (volumeFeedbackValue.getMax() - volumeFeedbackValue.getMin()) == 0 ? 1 : (volumeFeedbackValue.getMax() - volumeFeedbackValue.getMin());
	    double percent = (numericValue - volumeFeedbackValue.getMin()) / n * 100;

            String numberFormat = "";
            // Whole numbers without a radix position show no decimals, e.g. "20 dB"; all others
            // show one, e.g. "20.5 dB".
            if (Math.floor(numericValue) == numericValue && volumeFeedbackValue.getRadixPosition() < 0) {
                numberFormat = "%.0f";
            } else {
                numberFormat = "%.1f";
            }

            String displayString = "";
            // Units are compared ignoring case. Any unit not listed leaves the display text empty,
            // but the seekbar value is still sent.
            if(volumeFeedbackValue.getUnits().equalsIgnoreCase("dB")) {
                displayString = String.format(numberFormat + " dB", numericValue);
            } else if(volumeFeedbackValue.getUnits().equalsIgnoreCase("percentage")) {
                displayString = String.format(numberFormat + " %%", percent);
            } else if(volumeFeedbackValue.getUnits().equalsIgnoreCase("fahrenheit")) {
                displayString = String.format(numberFormat + " %c", numericValue, '\u2109');
            } else if(volumeFeedbackValue.getUnits().equalsIgnoreCase("celsius")) {
                displayString = String.format(numberFormat + " %c", numericValue, '\u2103');
            } else if(volumeFeedbackValue.getUnits().equalsIgnoreCase("custom")) {
                displayString = String.format(numberFormat + " %s", numericValue,(volumeFeedbackValue.getCustomUnits() == null ? "" : volumeFeedbackValue.getCustomUnits()));
            }

	    Message msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.FEEDBACK, NotificationHandler.FeedbackNotification.VOLUME, 0);

	    // The percent is truncated to an int for the seekbar, so 25.9 becomes 25.
	    msg.getData().putInt("seekbarValue", (int) percent);
	    msg.getData().putString("text", displayString);
	    msg.getData().putString("feedbackName", this.getName());
	    msg.getData().putLong("ID", feedbackId);

	    // Set the message that will be sent on ACTIVATE
	    // Saving the most recently triggered message
	    if (active) {
		// A copy is kept because the handler takes the sent message; inactive codes only store the
		// message so it can be shown on activation.
		mostRecentMessage = Message.obtain(msg);
		msg.sendToTarget();
	    } else {
		mostRecentMessage = msg;
	    }
	}
    }
}
