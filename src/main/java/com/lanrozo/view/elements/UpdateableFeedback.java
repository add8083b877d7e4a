/*
 * Callbacks for showing, updating and hiding a feedback view.
 */
package com.lanrozo.view.elements;

public interface UpdateableFeedback {
	public void updateVolumeFeedback(int value,String type);
	public void updateTextFeedback(String name);
	public void hideFeedback();
	public boolean isHideable();
}
