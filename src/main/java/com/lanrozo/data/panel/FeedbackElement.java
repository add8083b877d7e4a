/*
 * Exposes an element's device feedbacks as Long ids and as names.
 */
package com.lanrozo.data.panel;

import java.util.Collection;

public interface FeedbackElement {

	public Collection<Long> getDeviceFeedbacksId();
	public Collection<String> getDeviceFeedbacksNames();
	
}
