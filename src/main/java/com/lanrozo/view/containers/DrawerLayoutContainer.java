/*
 * Pairs a sliding drawer with an optional element; the one-argument constructor leaves element
 * null, and destroy does nothing here.
 */
package com.lanrozo.view.containers;

import com.lanrozo.paging.CustomSlidingDrawer;

public class DrawerLayoutContainer {
	protected CustomSlidingDrawer layout;
	protected Object element;
	
	public DrawerLayoutContainer(CustomSlidingDrawer d) {
		this.layout = d;		
	}
	
	public DrawerLayoutContainer(CustomSlidingDrawer d,
			Object element) {
		this.element = element;
		this.layout = d;
	}

	public CustomSlidingDrawer getDrawerLayout() {
		return layout;
	}
	
	public Object getElement() {
		return element;
	}
	
	public void destroy() {}
}
