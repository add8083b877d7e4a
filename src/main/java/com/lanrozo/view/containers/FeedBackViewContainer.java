/*
 * Shows status text or a volume level for a page element and can hide it after a delay. The text
 * constructor uses the TextView itself as the layout; the volume constructor wraps a progress bar
 * and optional text in a LinearLayout. Each update stamps the display time, makes the layout
 * visible and, if a positive delay was set, posts a delayed hide message to the shared status
 * handler; hideFeedback makes the layout invisible.
 */
package com.lanrozo.view.containers;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrozo.activity.NotificationHandler;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.FeedbackElement;
import com.lanrozo.data.panel.TextFeedback;
import com.lanrozo.data.panel.VolumeFeedback;
import com.lanrozo.view.elements.UpdateableFeedback;

import java.util.Collection;
import java.util.Date;

/**
 * A class to hold all the data about Feedback Layout : TextView and ProgressBar
 *
 */
public class FeedBackViewContainer extends PageElementViewContainer implements UpdateableFeedback {
	private FeedbackElement feedback;
	private ProgressBar progressBar = null;
	private TextView textView = null;
	/**
	 * Milliseconds since the epoch of the latest text or volume update; 0 until the first one.
	 */
	private long lastDisplayedTime = 0;
	/**
	 * -1 means no auto-hide; it only changes when setHideAfter gets a positive number of seconds,
	 * stored as milliseconds.
	 */
	private double hideAfter = -1; 
	private View layout;
	
	public FeedBackViewContainer(TextFeedback tf, TextView curView, double hide, Object element, float cellW, float cellH, boolean hasActionbar) {
		super(curView, element, cellW, cellH, hasActionbar);
		this.feedback = tf;
		textView = curView;
		layout = textView;
		setHideAfter(hide);
	}

	public FeedBackViewContainer(VolumeFeedback vf, LinearLayout linearlayout, ProgressBar prog, TextView textView, double hide, Object element, float cellW, float cellH, boolean hasActionbar) {
		super(linearlayout, element, cellW, cellH, hasActionbar);
		this.feedback = vf;
		layout = linearlayout;
		this.textView = textView;
		this.progressBar = prog;
		setHideAfter(hide);
	}

	public View getLayout() {
		return layout;
	}
	
	public TextView getTextView() {
		return textView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	public Collection<Long> getDeviceFeedbacksId() {
		return feedback.getDeviceFeedbacksId();
	}
	
	public Collection<String> getDeviceFeedbacksName() {
		return feedback.getDeviceFeedbacksNames();
	}
	
	public long getLastDisplayedTime() {
		return lastDisplayedTime;
	}
	public double getHideAfter() {
		return hideAfter;
	}
	/**
	 * Zero or negative input is ignored and the old delay kept; for example 2.5 becomes 2500 ms.
	 */
	public void setHideAfter(double hide) {
		if(hide > 0) {
			// The hide flag is specified in seconds. 
			// Convert it into milliseconds.
			hideAfter = hide * 1000;
		}
	}
	
	@Override
	public void updateTextFeedback(String status)
	{
		lastDisplayedTime = new Date().getTime();
		textView.setText(status);
		layout.setVisibility(View.VISIBLE);
		layout.invalidate();
		hideAfterMsg();
	}
	
	/**
	 * Each call posts a new delayed message; messages already queued are not removed, so several
	 * quick updates leave several hides pending.
	 */
	public void hideAfterMsg() {
		if (isHideable()) {
			// what 4 / arg1 3: hide-feedback request for the status handler
			Message hide_msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.FEEDBACK, NotificationHandler.FeedbackNotification.HIDE, 0);
			StartApplicationLaunch.updateStatusHandler.sendMessageDelayed(hide_msg, (long)(hideAfter));
		}
	}
	
	@Override
	public void updateVolumeFeedback(int volume, String vol_text)
	{
		lastDisplayedTime = new Date().getTime();
		// Null or empty text leaves the current label alone, and either view may be absent, so
		// only the parts present are updated.
		if (vol_text != null && !"".equals(vol_text)) {
			if (textView != null) {
				textView.setText(vol_text);
			}
		}
		if (progressBar != null) {
			progressBar.setProgress(volume);
		}
		layout.setVisibility(View.VISIBLE);
		layout.invalidate();
		// Same hide scheduling as hideAfterMsg; a delay of 2500.0 is cast to 2500 ms.
		if (isHideable()) {
			Message hide_msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.FEEDBACK, NotificationHandler.FeedbackNotification.HIDE, 0);
			StartApplicationLaunch.updateStatusHandler.sendMessageDelayed(hide_msg, (long)(hideAfter));
		}
		
	}
	
	
	@Override
	public void hideFeedback()
	{
		layout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Return true if a hide delay has been set for this feedback.
	 * 
	 */
	@Override
	public boolean isHideable()
	{
		if (hideAfter > 0) 
		{
			return true;
		}
		return false;
	}
}
