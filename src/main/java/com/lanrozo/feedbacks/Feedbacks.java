/*
 * Root model for the feedback configuration, holding the DeviceFeedback entries read inline from
 * XML and offering lookups by device and by id. The list getter creates an empty list when the XML
 * had none, so both lookups iterate an empty list rather than null. The DataObjectModel category
 * and visibility methods return fixed values.
 */
package com.lanrozo.feedbacks;

import com.lanrozo.data.devices.Device;
import com.lanrozo.datamanager.DataObjectModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(
    name = "Feedbacks")
public class Feedbacks
    implements DataObjectModel
{

    @ElementList(
                    entry = "DeviceFeedback",
                    inline = true,
                    required = false)
    protected List<DeviceFeedback> deviceFeedback;

    public List<DeviceFeedback> getDeviceFeedback()
    {
        if (deviceFeedback == null) {
            deviceFeedback = new ArrayList<DeviceFeedback>();
        }
        return this.deviceFeedback;
    }

    /**
     * Returns a new list on each call, empty when no feedback matches. Matching uses equals on the
     * feedback's device id, so a feedback whose device id is null would throw here.
     */
    public List<DeviceFeedback> getDeviceFeedback(Device d) {
    	ArrayList<DeviceFeedback> devFeedbacks = new ArrayList<DeviceFeedback>();

    	for (DeviceFeedback df : getDeviceFeedback()) {
    		if (df.getDeviceId().equals(d.getId())) {
    			devFeedbacks.add(df);
    		}
    	}

    	return devFeedbacks;
    }

    /**
     * Scans the list in order and returns the first feedback with this id, or null if none has it.
     */
    public DeviceFeedback getDeviceFeedback(long feedbackId) {
    	for (DeviceFeedback feedback : getDeviceFeedback()) {
    		if (feedback.getId() == feedbackId) {
    			return feedback;
    		}
    	}

    	return null;
    }

    public String getCategoryId()
    {
        return null;
    }

    public String getCategoryName()
    {
        return null;
    }

    public boolean isHome()
    {
        return false;
    }

    public boolean isHidden()
    {
        return false;
    }

}
