/*
 * Builds a horizontal LinearLayout for a VolumeFeedback element that holds a progress bar, a text
 * view or both, depending on the display option "both", "bar only" or "number only".
 * getViewContainer creates the layout hidden and hands the layout, bar, text view and display time
 * to a FeedBackViewContainer. onSetVariable later rebinds the fields from that container and
 * redoes only the step affected by the changed property. The helpers create the bar and the text
 * view only when their fields are null, using the application context. Otherwise they restyle and
 * reinsert the views already bound.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.VolumeFeedback;
import com.lanrozo.utils.ColorUtil;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.FeedBackViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;

public class VolumeFeedbackElementProcessor extends ElementProcessor {

	private VolumeFeedback volFeedback;
	private ProgressBar progress;
	private TextView textView;
	private LinearLayout linearLayout;
	private RelativeLayout.LayoutParams layout;


	VolumeFeedbackElementProcessor() {
		super(VolumeFeedback.class);
	}

	@Override
	public PageElementViewContainer getViewContainer(Object element,
			Context context, float cellWidth, float cellHeight,boolean hasActionbar) {

		if(!VolumeFeedback.class.isInstance(element))
			throw new IllegalArgumentException("Processor can only process instances of "+
					VolumeFeedback.class.toString());

		volFeedback = (VolumeFeedback)element;

		// The fields are cleared so that this element gets its own new bar and text view, rather
		// than the views bound for the element processed before it.
		progress = null;
		textView = null;
		linearLayout = new LinearLayout(context);
		update_size(cellWidth, cellHeight,hasActionbar);
		// The layout starts hidden.
		linearLayout.setVisibility(View.INVISIBLE);
		// The order matters for "both": the bar goes in at index 0 first, then update_font puts
		// the text view at index 1.
		update_progress_bar();
		update_font();
		update_text_alignment();
		double displayTime = get_display_time();
		return new FeedBackViewContainer(volFeedback, linearLayout,progress,textView,displayTime,element,cellWidth,cellHeight,hasActionbar);
	}


	private void update_progress_bar()
	{
		if(progress == null)
			progress = new ProgressBar(GlobalApplication.getApplication().getApplicationContext(), null,android.R.attr.progressBarStyleHorizontal);
		// Both children have zero width, so weights of 6 and 4 split the width 60/40. For example,
		// a 200 px layout gives 120 px to the bar and 80 px to the text.
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,6.0f);
		progressParams.gravity = Gravity.CENTER_VERTICAL;
		
		// Options are compared exactly. "number only" or any other string adds no bar here.
		if( volFeedback.getDisplayOption().equals("both") || volFeedback.getDisplayOption().equals("bar only") )
		{
			if(linearLayout.getChildAt(0) != null)
			    linearLayout.removeViewAt(0);
			if(linearLayout.getChildAt(1) != null)
			    linearLayout.removeViewAt(1);
			linearLayout.addView(progress, 0,progressParams);
		}
		
	}
	private void update_font() {
		// Creates the TextView using the application context if none is bound yet.
		if(textView == null)
			textView = new TextView(GlobalApplication.getApplication().getApplicationContext());
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,4.0f);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		// The font size is truncated to whole pixels, so 14.7 becomes 14.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, volFeedback.getFontSize().intValue());
		// The colour name is upper-cased before the lookup, so lower-case names resolve the same
		// way.
		String color = volFeedback.getTextColor().toUpperCase(); 
		int finalColor = ColorUtil.ColorByName(color);
		textView.setTextColor(finalColor);
		// Only the default typeface is used, with the element's bold flag choosing the bold or
		// normal style.
		textView.setTypeface(volFeedback.isFontBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		
		// For "both", only the text slot is replaced, so the bar at index 0 stays in place. For
		// "number only", the text view becomes the first child.
		if(volFeedback.getDisplayOption().equals("both") )
		{
			if(linearLayout.getChildAt(1) != null)
			    linearLayout.removeViewAt(1);
			linearLayout.addView(textView, 1,textParams);
			
		}
		else if( volFeedback.getDisplayOption().equals("number only") )
		{
			if(linearLayout.getChildAt(0) != null)
			    linearLayout.removeViewAt(0);
			if(linearLayout.getChildAt(1) != null)
			    linearLayout.removeViewAt(1);
			
			linearLayout.addView(textView, 0,textParams);
		}
	
	}

	private void update_size(float cellWidth, float cellHeight,boolean hasActionbar) {
		// Unlike the text feedback view, the layout is given a fixed pixel size taken from the
		// grid.
		layout = new RelativeLayout.LayoutParams(
				(int)(volFeedback.getWidth()* cellWidth),
				(int)(volFeedback.getHeight() * cellHeight));

		layout.leftMargin = (int)(volFeedback.getColumn()*cellWidth); 
		layout.topMargin = (int)(volFeedback.getRow()*cellHeight); 

		if(hasActionbar)
			layout.topMargin+= Utility.getTopMargin();
		
		linearLayout.setLayoutParams(layout);
	}

	private void update_text_alignment() {
		if(textView!=null)
		{
		    textView.setGravity(volFeedback.getGravity());
		}
	}
	
	private double get_display_time()
	{
		return volFeedback.getDisplayTime();
	}

	private void update_text() {
		textView.setText("##");
	}

	@Override
	public void onSetVariable(PageElementViewContainer container,
			String variableName,Context appContext, float cellWidth, float cellHeight, boolean hasActionbar) {
		
		if(VolumeFeedback.class.isInstance(container.getElement()))
		{
			volFeedback = VolumeFeedback.class.cast(container.getElement());
			// These casts assume that getViewContainer built this container.
			linearLayout = (LinearLayout)((FeedBackViewContainer)container).getLayout();
			textView = ((FeedBackViewContainer)container).getTextView();
			progress = ((FeedBackViewContainer)container).getProgressBar();
			
			if(variableName.equals("row") || variableName.equals("column") )
			{
				update_size(cellWidth, cellHeight,hasActionbar);
			}
			else if( variableName.equals("width") || variableName.equals("height"))
			{	
				update_size(cellWidth, cellHeight,hasActionbar);
			}
			else if(variableName.equals("displayOption"))
			{
				// Clears up to two children so both views can be re-added for the new option.
				if(linearLayout.getChildAt(0) != null)
				    linearLayout.removeViewAt(0);
				if(linearLayout.getChildAt(1) != null)
				    linearLayout.removeViewAt(1);
				
				update_progress_bar();
				update_font();
			}
			else if( variableName.equals("displayTime") )
			{
				// Only the container's hide delay changes, and the views are left as they are.
				double displayTime = get_display_time();
				FeedBackViewContainer feedbackView = ((FeedBackViewContainer)container);
				feedbackView.setHideAfter(displayTime);
			}
			else if(variableName.equals("font") || variableName.equals("fontSize")
					|| variableName.equals("fontBold") || variableName.equals("textColor") 
					|| variableName.equals("textAlignment"))
			{
				// Restyles the bound text view with the new font. With "both", it is re-added as child 1.
				update_font();
				// Alignment is reapplied after update_font, so the text view created or rebound
				// there gets the element's gravity.
				update_text_alignment();
			}
		}
	}
}
