/*
 * Builds an image button on top of the TextView that LabelElementProcessor creates and positions.
 * The default, pressed and selected bitmaps are loaded, the one matching the element's current
 * state becomes the background, and the whole set goes to both the container and a
 * CommandListener. onSetVariable reruns these steps to refresh the text or images of an existing
 * container. The fields hold the element, view, container and state map of the latest call, and
 * the private helpers read them, so each entry point assigns them first.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.CanBeDisabled;
import com.lanrozo.data.panel.ImageElement;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.operations.CommandListener;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.PageElementViewContainer;

import java.util.HashMap;
import java.util.Map;

public class ImageElementProcessor extends LabelElementProcessor {

	private ImageElement imageElement;
	private TextView view;

	/**
	 * Keys are "Default", "Pressed" and "Selected"; a state whose image id yields no bitmap has no
	 * entry.
	 */
	private Map<String, BitmapDrawable> imageStates;
	private PageElementViewContainer container;

	ImageElementProcessor() {
		super(ImageElement.class);
	}

	@Override
	public PageElementViewContainer getViewContainer(Object element,
			Context context, float cellWidth, float cellHeight,
			boolean hasActionbar) {

		if (!ImageElement.class.isInstance(element)) {
			throw new IllegalArgumentException(
					"Processor can only process instances of "
							+ ImageElement.class.toString());
		}

		imageElement = ImageElement.class.cast(element);

		// The parent's build also sets minWidth and minHeight, which setBitmapDrawable compares
		// image sizes against.
		container = super.getViewContainer(element, context, cellWidth,
				cellHeight, hasActionbar);
		view = (TextView) container.getView();

		update_image_background();

		view.setOnTouchListener(new CommandListener(element, context,
				imageStates));

		if (CanBeDisabled.class.isInstance(element)) {
			if (((CanBeDisabled) element).shouldDisable()) {
				Utility.disableView(view, (PageElement) element);
			}
		}

		return container;

	}

	private void update_image_background() {

		String currentImageState = imageElement.getCurrentImageState();
		// A fresh map on each call, so drawables from an earlier image set do not remain.
		imageStates = new HashMap<String, BitmapDrawable>();

		// set different image background
		setBitmapDrawable(view, imageElement.getImageId(), "Default",
				currentImageState);
		setBitmapDrawable(view, imageElement.getPressedImageId(), "Pressed",
				currentImageState);
		setBitmapDrawable(view, imageElement.getSelectedImageId(), "Selected",
				currentImageState);
		container.setImageStates(imageStates);
		
	}

	/**
	 * Returns whether a bitmap was found. Example: a label of 100 by 40 pixels with a 120 by 30
	 * current-state image gets a minimum width of 120 and keeps its height; a found image that is
	 * not the current state is only stored in the map.
	 */
	private boolean setBitmapDrawable(View view, long imageId, String state,
			String currentImageState) {

		boolean added = false;

		Bitmap image = GlobalApplication.imageManager.getImage(imageId);

		if (image != null) {
			BitmapDrawable img = new BitmapDrawable(
					GlobalApplication.getAppResources(), image);
			img.setGravity(Gravity.CENTER);

			if (currentImageState.equals(state)) {
				view.setBackgroundDrawable(img);
				if (image.getHeight() > minHeight) {
					view.setMinimumHeight(image.getHeight());
				}
				if (image.getWidth() > minWidth) {
					view.setMinimumWidth(image.getWidth());
				}
			}
			imageStates.put(state, img);
			added = true;
		}

		return added;
	}

	private void update_label_text() {

		// A null or blank value leaves whatever text the view already shows.
		if ((imageElement.getLabelText() != null)
				&& (!imageElement.getLabelText().trim().equals(""))) {
			view.setText(imageElement.getLabelText());
		}
	}

	@Override
	public void onSetVariable(PageElementViewContainer container,
			String variableName, Context appContext, float cellWidth,
			float cellHeight, boolean hasActionbar) {
		this.container = container;
		if (ImageElement.class.isInstance(container.getElement())) {
			imageElement = ImageElement.class.cast(container.getElement());
			if (ImageElement.class.isInstance(container.getElement())) {
				view = (TextView) container.getView();
				if (variableName.equals("text")) {
					update_label_text();
				} else if (variableName.equals("imageId")) {
					update_image_background();
					// The listener is recreated because the old one holds the previous state map.
					view.setOnTouchListener(new CommandListener(
							container.getElement(), appContext, imageStates));
				}
			}
		}
	}
}
