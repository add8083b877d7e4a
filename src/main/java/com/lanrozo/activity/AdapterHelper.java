/*
 * Builds list rows in code for settings-style screens, each a view the caller can return from a
 * list adapter. Every method takes its text and any caller-made widget, lays it out with fixed
 * sizes, colours and padding, and returns a new row; the widget object passed in is placed into
 * the row, so the caller keeps its reference to read or listen to it. Outer rows use AbsListView
 * layout params so they fit as list items, while children inside a row use LinearLayout weights to
 * split the width. Most rows share a 48dp minimum height and 16dp side padding.
 */
package com.lanrozo.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanrozo.utils.Utility;

public class AdapterHelper {

	private Context context;

	/**
	 * Minimum row height in dp, converted to pixels with Utility.dp2px each time a row is built.
	 */
	private int itemHeightDp = 48;

	/**
	 * The context is used to create every view these methods return.
	 */
	protected AdapterHelper(Context con) {
		this.context = con;
	}

	/**
	 * Wraps the given button in a right-aligned row that fills its parent in both directions.
	 */
	public LinearLayout getButton(Button button) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		LinearLayout view = new LinearLayout(context);
		view.setLayoutParams(lp);
		view.setMinimumHeight(Utility.dp2px(itemHeightDp));
		view.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayout.gravity = Gravity.RIGHT;
		button.setLayoutParams(buttonLayout);
		// 200dp is converted with the display density, so on a density of 2.0 the button is at
		// least 400px wide.
		int buttonW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200.0f,
				context.getResources().getDisplayMetrics());
		button.setMinWidth(buttonW);
		view.setPadding(Utility.dp2px(16), Utility.dp2px(4),
				Utility.dp2px(16), Utility.dp2px(4));
		view.addView(button);
		return view;
	}

	/**
	 * A plain single-text row in white 18sp text.
	 */
	public TextView getGenericView(String text) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setMinHeight(Utility.dp2px(itemHeightDp));
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setTextSize(18.0f);
		textView.setText(text);
		textView.setPadding(Utility.dp2px(16), Utility.dp2px(8),
				Utility.dp2px(16), Utility.dp2px(8));
		textView.setTextColor(Color.WHITE);
		return textView;
	}

	/**
	 * Header rows have no minimum height and use bold 15sp black text on dark gray; text must not
	 * be null because it is upper-cased.
	 */
	public TextView getGenericViewForHeader(String text) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setPadding(Utility.dp2px(16), Utility.dp2px(4),
				Utility.dp2px(16), Utility.dp2px(4));
		// set the text in bold
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundColor(Color.DKGRAY);
		textView.setTextSize(15.0f);
		textView.setText(text.toUpperCase());
		return textView;
	}

	/**
	 * The label takes all width the checkbox leaves: with 360px inside the padding and a 60px
	 * checkbox, the label gets 300px.
	 */
	public LinearLayout getCombinedCheckView(String label, CheckBox checkBox) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout view = new LinearLayout(context);
		view.setLayoutParams(lp);
		view.setMinimumHeight(Utility.dp2px(itemHeightDp));
		view.setPadding(Utility.dp2px(16), Utility.dp2px(8),
				Utility.dp2px(16), Utility.dp2px(8));

		TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setText(label);
		textView.setTextSize(18.0f);
		// Width 0 with weight 1 makes the label share out the free space instead of sizing to its
		// text.
		textView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f));
		view.addView(textView);

		LinearLayout.LayoutParams checkBoxLayout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f);
		checkBox.setLayoutParams(checkBoxLayout);
		checkBox.setGravity(Gravity.RIGHT);
		view.addView(checkBox);

		return view;
	}

	/**
	 * Weights 2 and 1 split the row by thirds: 300px of space gives the label 200px and the switch
	 * 100px, whatever their content.
	 */
	public LinearLayout getSwitchView(String label, Switch swtch) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout view = new LinearLayout(context);
		view.setLayoutParams(lp);
		view.setMinimumHeight(Utility.dp2px(itemHeightDp));
		view.setPadding(Utility.dp2px(16), Utility.dp2px(8),
				Utility.dp2px(16), Utility.dp2px(8));

		TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setText(label);
		textView.setTextSize(18.0f);
		// Width 0 with weight 2 gives the label two of the three weight units.
		textView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 2.0f));
		view.addView(textView);

		LinearLayout.LayoutParams checkBoxLayout = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f);
		swtch.setLayoutParams(checkBoxLayout);
		swtch.setGravity(Gravity.RIGHT);
		view.addView(swtch);

		return view;
	}

	/**
	 * The label and edit field use weights 2 and 4, so 600px of space gives the label 200px and
	 * the field 400px.
	 */
	public LinearLayout getCombinedView(EditText editText, String label,
			boolean password, String text) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout view = new LinearLayout(context);
		view.setLayoutParams(lp);
		view.setMinimumHeight(Utility.dp2px(itemHeightDp));
		view.setPadding(Utility.dp2px(16), Utility.dp2px(4),
				Utility.dp2px(16), Utility.dp2px(4));
		view.setGravity(android.view.Gravity.CENTER_VERTICAL);

		TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setTextSize(18.0f);
		textView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 2.0f));
		textView.setText(label);
		view.addView(textView);

		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 4.0f);
		editParams.gravity = Gravity.CENTER_VERTICAL;
		// Single-line mode keeps a long value from growing the row.
		editText.setSingleLine(true);
		editText.setFocusableInTouchMode(true);
		editText.setLayoutParams(editParams);
		editText.setTextSize(18);
		editText.setText(text);
		if (password) {
			// This replaces the whole input type with plain text and the no-suggestions flag. The
			// dots come from the transformation method on the next line.
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			// The transformation shows dots while the stored text stays readable through getText.
			editText.setTransformationMethod(new PasswordTransformationMethod());
		}
		view.addView(editText);

		return view;
	}

	/**
	 * Label and value each take half the row through equal weights, and both are cut with an
	 * ellipsis at the end, so a long value never pushes the label out.
	 */
	public LinearLayout getCombinedTextViews(String label, String value) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout view = new LinearLayout(context);
		view.setLayoutParams(lp);
		view.setMinimumHeight(Utility.dp2px(itemHeightDp));
		view.setPadding(Utility.dp2px(16), Utility.dp2px(8),
				Utility.dp2px(16), Utility.dp2px(8));
		view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		TextView labelView = new TextView(context);
		labelView.setTextColor(Color.WHITE);
		labelView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		labelView.setTextSize(18.0f);
		labelView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.0f));
		labelView.setEllipsize(TextUtils.TruncateAt.END);
		labelView.setSingleLine(true);
		labelView.setText(label);
		view.addView(labelView);

		TextView valueView = new TextView(context);
		valueView.setSingleLine(true);
		valueView.setEllipsize(TextUtils.TruncateAt.END);
		valueView.setFocusableInTouchMode(true);
		// The value is right-aligned within its half so it sits against the row's right edge.
		valueView.setGravity(Gravity.RIGHT);
		valueView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.0f));
		valueView.setText(value);
		valueView.setTextSize(18);
		view.addView(valueView);

		return view;
	}

}
