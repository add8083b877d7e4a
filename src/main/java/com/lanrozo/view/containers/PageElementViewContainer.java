/*
 * Base holder for a page element's view, its element object, cell size, action-bar flag and a map
 * of named bitmap states; subclasses override destroy to release their views.
 */
package com.lanrozo.view.containers;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.Map;

/**
 * Holds the view for a page element and its state.
 *
 */
public class PageElementViewContainer {
	protected View view;
	protected Map<String, BitmapDrawable> imageStates;
	protected Object element;
	private float cellWidth;
	private float cellHeight;
	private boolean hasActionbar;
	
	/**
	 * Leaves element and imageStates null, cell sizes 0 and hasActionbar false.
	 */
	public PageElementViewContainer(View v) {
		view = v;
	}
	
	public PageElementViewContainer(View v, Object element, 
			float cellW, float cellH, boolean hasActionbar) {
		this.element = element;
		view = v;
		this.cellWidth = cellW;
		this.cellHeight = cellH;
		this.hasActionbar = hasActionbar;
	}

	public View getView() {
		return view;
	}

	public Map<String, BitmapDrawable> getImageStates() {
		return imageStates;
	}

	public void setImageStates(Map<String, BitmapDrawable> imageStates) {
		this.imageStates = imageStates;
	}

	/**
	 * @return the element
	 */
	public Object getElement() {
		return element;
	}
	
	/**
	 * Does nothing here; JavascriptModuleViewContainer overrides it and calls this first.
	 */
	public void destroy() {}

	public float getCellWidth() {
		return cellWidth;
	}

	public float getCellHeight() {
		return cellHeight;
	}

	public boolean hasActionbar() {
		return hasActionbar;
	}
}
