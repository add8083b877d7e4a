/*
 * Holds the inline Gesture list; the getter creates it when null and returns the live list, never
 * null.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "Gestures")
public class Gestures {
	@ElementList(entry="Gesture", inline=true, required=true)
	protected List<Gesture> gesture;

	public List<Gesture> getGesture() {
		if (gesture == null) {
			gesture = new ArrayList<Gesture>();
		}
		return this.gesture;
	}
}
