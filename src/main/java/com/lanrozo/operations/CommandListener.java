/*
 * Touch listener for panel elements that hands the touched view and element to
 * SimpleGestureFilter's static fields for gesture handling. When it has image states, it swaps the
 * background on press and release. On release it also sets the matching Selected or Default state
 * on every other image element, across all panels, that shares tag groups with this one. It then
 * refreshes the current panel.
 */
package com.lanrozo.operations;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.ImageElement;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panels.Panel;
import com.lanrozo.data.panels.Panels;

import java.util.Collection;
import java.util.Map;

/* 
 * A custom touch listener that passes the touched element on to the gesture
 * filter and handles onTouch to change the element's background image state.
 */
public class CommandListener implements View.OnTouchListener {
	/**
	 * Shared by every listener; this class only ever sets it to true.
	 */
	public static boolean isElementPressed=false;
	
	Context context;
	private final Object object;
	/**
	 * Keyed by "Pressed", "Selected" and "Default"; null with the two-argument constructor, which
	 * turns off all image handling.
	 */
	private Map<String, BitmapDrawable> imageStates;
	
	public CommandListener(Object object, Context context){
		this.object = object;
		this.context = context;

	}
	public CommandListener(Object object, Context context, Map<String, BitmapDrawable> imageStates){
		this(object, context);
		this.imageStates = imageStates;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		SimpleGestureFilter.view = v;
		SimpleGestureFilter.object = this.object;
		
		isElementPressed = true;
		// Image states imply object is an ImageElement, since the casts below throw
		// ClassCastException otherwise.
		if(imageStates!=null && !imageStates.isEmpty()){
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				if (imageStates.get("Pressed")!=null)
					v.setBackgroundDrawable(imageStates.get("Pressed"));
			}
			else if (event.getAction() == MotionEvent.ACTION_UP){
				if (imageStates.get("Selected")!=null){
					v.setBackgroundDrawable(imageStates.get("Selected"));
					ImageElement.class.cast(this.object).setCurrentImageState("Selected");
				}
				else{
					// With no "Default" entry this passes null, which clears the background.
					v.setBackgroundDrawable(imageStates.get("Default"));
					ImageElement.class.cast(this.object).setCurrentImageState("Default");
				}
				
				// The state is propagated only when the element has a non-empty selected image
				// name.
				if(ImageElement.class.cast(object).getSelectedImageName() != null && !ImageElement.class.cast(object).getSelectedImageName().equals("")){
					Panels panels = (Panels) GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class, "panels.xml");
					
					for(Panel p: panels.getPanel()){
							String panelFile = "panel"+p.getId()+".xml";
							com.lanrozo.data.panel.Panel panel = (com.lanrozo.data.panel.Panel) GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(p.getId()), 
									com.lanrozo.data.panel.Panel.class, panelFile);
							if(panel!=null){
								Collection<PageElement> imageElements = panel.getPageElements(ImageElement.class);
								for(PageElement pageElement: imageElements){
									
									if(pageElement instanceof ImageElement){
										// Reference comparison, so only the touched element itself
										// is skipped.
										if(pageElement!=ImageElement.class.cast(this.object)){
											// Selected is tested first, so an element sharing both
											// tag groups becomes Selected.
											if(((ImageElement)pageElement).sharesSameTagGroups(ImageElement.class.cast(this.object), "Selected")){
												((ImageElement)pageElement).setCurrentImageState("Selected");
											}
											else if(((ImageElement)pageElement).sharesSameTagGroups(ImageElement.class.cast(this.object), "Default")){
												((ImageElement)pageElement).setCurrentImageState("Default");
											}
										}
									}
								}
							}
					}
				}
				
				StartApplicationLaunch.updateCurrentPanelImageStates();
			}
		}
		
		// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture, including
		// ACTION_UP, coming to this listener.
		return true;
	}
}
