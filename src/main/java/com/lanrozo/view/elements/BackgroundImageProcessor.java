/*
 * Builds an empty RelativeLayout as the view for a background image and wraps it, with the cell
 * size and action-bar flag, in a plain PageElementViewContainer. The element of the latest call is
 * kept in a field.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lanrozo.data.panel.BackgroundImage;
import com.lanrozo.data.panel.ImageElement;
import com.lanrozo.view.containers.PageElementViewContainer;

public class BackgroundImageProcessor extends ElementProcessor {

	private RelativeLayout layout;
	private BackgroundImage backgroundImage;

	BackgroundImageProcessor() {
		super(BackgroundImage.class);
	}

	BackgroundImageProcessor(Class<?> clazz) {
		super(clazz);
	}

	@Override
	public PageElementViewContainer getViewContainer(Object element,
			Context context, float cellWidth, float cellHeight,
			boolean hasActionbar) {

		if (!BackgroundImage.class.isInstance(element)) {
			throw new IllegalArgumentException(
					"Processor can only process instances of "
							+ ImageElement.class.toString());
		}

		// Overwritten on every call, so it only reflects the most recent element.
		backgroundImage = BackgroundImage.class.cast(element);

		layout = new RelativeLayout(context);

		return new PageElementViewContainer(layout, element, cellWidth,
				cellHeight, hasActionbar);
	}

	@Override
	public void onSetVariable(PageElementViewContainer container,
			String variableName, Context appContext, float cellWidth,
			float cellHeight, boolean hasActionbar) {
		// The cast runs before the isInstance check, so the container's element must be a
		// BackgroundImage; any other type throws ClassCastException here.
		backgroundImage = BackgroundImage.class.cast(container.getElement());
		if (BackgroundImage.class.isInstance(container.getElement())) {
			if (variableName.equals("row") || variableName.equals("column")
					|| variableName.equals("width")
					|| variableName.equals("height")) {
			} else if (variableName.equals("name")) {

			}
		}
	}

}
