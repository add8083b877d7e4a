package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * The parental lock dialog: asks for the settings PIN and, when it matches, runs the options menu
 * action the panel screen stored in menuId. A wrong PIN keeps the dialog open and says so.
 */
public class CustomizeDialog {
	private final StartApplicationLaunch activity;
	private final boolean cancelable;

	public CustomizeDialog(StartApplicationLaunch activity, boolean cancelable) {
		this.activity = activity;
		this.cancelable = cancelable;
	}

	public void show() {
		final EditText pinText = new EditText(activity);
		pinText.setHint("Enter 4 digits code");
		pinText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		pinText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("Parental Lock")
				.setMessage("Enter the PIN Code")
				.setView(pinText)
				.setCancelable(cancelable)
				.setPositiveButton("OK", null)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				})
				.create();
		dialog.show();

		// Set after show() so that a wrong PIN does not close the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String pin = SettingsPage.PIN == null ? "" : SettingsPage.PIN;
				if (pinText.getText().toString().equals(pin)) {
					dialog.dismiss();
					activity.executeOptionsMenuAction(activity.menuId);
				} else {
					dialog.setMessage("Wrong PIN Code, try again");
					pinText.setText("");
				}
			}
		});
	}
}
