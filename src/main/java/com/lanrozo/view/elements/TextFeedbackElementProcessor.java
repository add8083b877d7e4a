/*
 * Builds a text view for a TextFeedback element placed on a cell grid, and restyles that view when
 * one of the element's properties changes. getViewContainer checks the element's type and stores
 * the element and a new TextView in fields. It then sizes, styles and aligns the view, and wraps
 * it with the element's display time in a FeedBackViewContainer. onSetVariable binds the same
 * fields to the container's element and view, then reruns only the step that matches the changed
 * property name. The helpers read whatever the fields hold, so the fields must be bound before any
 * helper runs.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrozo.data.panel.TextFeedback;
import com.lanrozo.utils.ColorUtil;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.FeedBackViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;

public class TextFeedbackElementProcessor extends ElementProcessor {

	
	private TextView textView;
	private RelativeLayout.LayoutParams layout;
	private TextFeedback textFeedbackElement;
	
	
	public TextFeedbackElementProcessor()
	{
		super(TextFeedback.class);
	}
	
	@Override
	public PageElementViewContainer getViewContainer(Object element,
			Context context, float cellWidth, float cellHeight,boolean hasActionbar) {
		
		if(!TextFeedback.class.isInstance(element))
			throw new IllegalArgumentException("Processor can only process instances of "+
												TextFeedback.class.toString());
		
		textFeedbackElement = (TextFeedback)element;
		textView = new TextView(context);
		
		
		update_size(cellWidth, cellHeight,hasActionbar);
		update_font();
		update_text_alignment();
		double displayTime = get_display_time();
		return new FeedBackViewContainer(textFeedbackElement, textView,displayTime,element,cellWidth,cellHeight,hasActionbar);
	}
	
	private void update_size(float cellWidth, float cellHeight,boolean hasActionbar)
	{
		layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			
		
		// Grid positions become pixel margins and the cast truncates, so column 2 with a cell
		// width of 40.5 gives a left margin of 81.
		layout.leftMargin = (int)(textFeedbackElement.getColumn()*cellWidth)  ; 
		layout.topMargin = (int)(textFeedbackElement.getRow()*cellHeight) ; 
		
		if(hasActionbar)
			layout.topMargin += Utility.getTopMargin();
		
		// Height is set only as a minimum and the layout wraps its content, so longer text can
		// make the view taller than its cells. Width is fixed.
		textView.setMinimumHeight((int)(textFeedbackElement.getHeight()*cellHeight));
		textView.setWidth((int)(textFeedbackElement.getWidth() * cellWidth));
		textView.setLayoutParams(layout);
	}
	
	private void update_text()
	{
		if(textFeedbackElement.getName() != null && !textFeedbackElement.getName().trim().equals("") )
			textView.setText(textFeedbackElement.getName());
	}
	
	private void update_font()
	{
		// With a null font, the size, colour and bold settings are skipped as well, so the view
		// keeps its default styling.
		if(textFeedbackElement.getFont() != null )
		{
			Typeface tf = Font.getTypeface(textFeedbackElement.getFont());
			textView.setTypeface(tf,textFeedbackElement.isFontBold()?Typeface.BOLD:Typeface.NORMAL);
			// The size is taken as raw pixels, so it does not scale with the device's density.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFeedbackElement.getFontSize());
			textView.setTextColor(ColorUtil.ColorByName(textFeedbackElement.getTextColor()));
		}
	}
	
	
	private void update_text_alignment()
	{
		// Vertical centring is always added, so only the horizontal part of the element's gravity
		// takes effect.
		textView.setGravity(textFeedbackElement.getGravity() | Gravity.CENTER_VERTICAL);
	}
	
	private double get_display_time()
	{
		return textFeedbackElement.getDisplayTime();
	}

	
	@Override
	public void onSetVariable(PageElementViewContainer container,
			String variableName,Context appContext, float cellWidth, float cellHeight, boolean hasActionbar) {
		
		if(TextFeedback.class.isInstance(container.getElement()))
		{
			textFeedbackElement = TextFeedback.class.cast(container.getElement());
			textView = (TextView)container.getView();
			
			// Property names that match none of these branches are ignored.
			if(variableName.equals("row") || variableName.equals("column") ||
					variableName.equals("width") || variableName.equals("height"))
			{

				update_size(cellWidth, cellHeight,hasActionbar);		
			}
			else if(variableName.equals("name"))
			{
				// nothing to update
			}
			else if(variableName.equals("displayTime"))
			{
				double displayTime = get_display_time();
				// The cast assumes that getViewContainer built this container.
				FeedBackViewContainer feedbackView = ((FeedBackViewContainer)container);
				feedbackView.setHideAfter(displayTime);
			}
			else if(variableName.equals("runningText"))
			{
				// nothing to update
			}
			else if(variableName.equals("font") || variableName.equals("fontSize") || 
					variableName.equals("fontBold") || variableName.equals("textColor") || 
					variableName.equals("textAlignment") )
			{
				update_font();
				update_text_alignment();
			}
			
		}
	}
}
