/*
 * Creates and updates positioned TextViews for label elements. A build sizes and places the view
 * from the grid, then applies text, alignment and font, and attaches a CommandListener unless the
 * element is a Label without executable commands. onSetVariable maps each property name to the
 * helper that refreshes it on an existing view. The helpers work on the element and view fields,
 * so callers assign those first.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrozo.data.panel.ImageElement;
import com.lanrozo.data.panel.Label;
import com.lanrozo.data.panel.LabelElement;
import com.lanrozo.operations.CommandListener;
import com.lanrozo.utils.ColorUtil;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.PageElementViewContainer;

public class LabelElementProcessor extends ElementProcessor {

	private TextView view;
	private RelativeLayout.LayoutParams layout;
	private LabelElement labelElement;

	/**
	 * Pixel size from the most recent update_label_size call; ImageElementProcessor reads them to
	 * decide whether an image enlarges the view.
	 */
	protected int minHeight;
	protected int minWidth;

	LabelElementProcessor() {
		super(LabelElement.class);
	}

	LabelElementProcessor(Class<?> clazz) {
		super(clazz);
	}

	@Override
	public PageElementViewContainer getViewContainer(Object element,
			Context context, float cellWidth, float cellHeight,
			boolean hasActionbar) {

		if (!LabelElement.class.isInstance(element)) {
			throw new IllegalArgumentException(
					"Processor can only process instances of "
							+ ImageElement.class.toString());
		}

		labelElement = LabelElement.class.cast(element);
		view = new TextView(context);

		update_label_size(cellWidth, cellHeight, hasActionbar);
		update_label_text();
		update_label_text_alignment();
		update_label_font();

		view.setHorizontallyScrolling(false);

		// True for any non-Label element, or for a Label that has at least one executable command.
		if (!(labelElement instanceof Label)
				|| (labelElement instanceof Label && ((Label) labelElement)
						.getExecutableCommands().size() > 0)) {
			view.setOnTouchListener(new CommandListener(element, context));
		}
		

		return new PageElementViewContainer(view, element, cellWidth,
				cellHeight, hasActionbar);
	}

	private void update_label_text_alignment() {
		view.setGravity(labelElement.getGravity());
	}

	private void update_label_font() {

		// Font settings are applied only while the label has non-blank text.
		if ((labelElement.getLabelText() != null)
				&& (!labelElement.getLabelText().trim().equals(""))) {
			// A font name that matches no Font entry, ignoring case, falls back to Georgia.
			Typeface typeface = Font.getTypeface(labelElement.getFont());
			view.setTypeface(typeface, labelElement.isBold() ? Typeface.BOLD
					: Typeface.NORMAL);
			int textSize = labelElement.getFontSize();
			if (textSize != 0) {
				// The size is taken as raw pixels; 0 keeps the TextView's default size.
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			view.setSingleLine(false);
			view.setTextColor(ColorUtil.ColorByName(labelElement
					.getTextColor()));
			view.setEllipsize(TextUtils.TruncateAt.END);

		}
	}

	/**
	 * Example: column 2, row 3, width 4, height 1 with 40 by 30 pixel cells gives left 80, top 90
	 * (plus the action bar margin when present) and a 160 by 30 pixel size. The width is fixed,
	 * the height is only a minimum, and new layout params replace the old ones on each call.
	 */
	private void update_label_size(float cellWidth, float cellHeight,
			boolean hasActionbar) {
		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layout.leftMargin = (int) (labelElement.getColumn() * cellWidth);

		layout.topMargin = (int) (labelElement.getRow() * cellHeight);

		if (hasActionbar) {
			layout.topMargin += Utility.getTopMargin();
		}

		// The computed pixel geometry is also written back into the element.
		labelElement.setLeftMargin(layout.leftMargin);
		labelElement.setWidthInPixels((int) (labelElement.getWidth() * cellWidth));
		labelElement.setTopMargin(layout.topMargin);
		labelElement.setHeightInPixels((int) (labelElement.getHeight() * cellHeight));

		minHeight = (int) (labelElement.getHeight() * cellHeight);
		minWidth = (int) ((labelElement.getWidth()) * cellWidth);

		view.setMinHeight(minHeight);
		view.setWidth(minWidth);
		view.setLayoutParams(layout);
	}

	private void update_label_text() {

		if ((labelElement.getLabelText() != null)
				&& (!labelElement.getLabelText().trim().equals(""))) {
			view.setText(labelElement.getLabelText());
		}
	}

	@Override
	public void onSetVariable(PageElementViewContainer container,
			String variableName, Context appContext, float cellWidth,
			float cellHeight, boolean hasActionbar) {

		if (LabelElement.class.isInstance(container.getElement())) {
			labelElement = LabelElement.class.cast(container.getElement());
			view = (TextView) container.getView();
			
			// Names not listed in any branch are ignored.
			if (variableName.equals("row") || variableName.equals("column")
					|| variableName.equals("width")
					|| variableName.equals("height")) {
				
				update_label_size(cellWidth, cellHeight, hasActionbar);
				
			} else if (variableName.equals("name")) {

				// The font is applied again here because update_label_font skips labels whose text
				// was blank before.
				update_label_text();
				update_label_font();
				
			} else if (variableName.equals("font")
					|| variableName.equals("fontSize")
					|| variableName.equals("fontBold")
					|| variableName.equals("textColor")
					|| variableName.equals("textAlignment")) {

				update_label_font();
				update_label_text_alignment();
			}
		}
	}
}
