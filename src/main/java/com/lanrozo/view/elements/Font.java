package com.lanrozo.view.elements;

import android.graphics.Typeface;

import com.lanrozo.GlobalApplication;

/**
 * Font is a representation of the fonts shipped with iRule. See iRuleTypeFace
 * for more information.
 * 
 * 
 */
public enum Font {
	HELVETICA("Helvetica", iRuleTypeface.FREE_SANS), HELVETICA_NEUE(
			"Helvetica Neue", iRuleTypeface.FREE_SANS), TIME_NEW_ROMAN(
			"Times New Roman", iRuleTypeface.FREE_SERIF), COURIER("Courier",
			iRuleTypeface.FREE_MONO), COURIER_NEW("Courier New",
			iRuleTypeface.FREE_MONO), ARIAL("Arial", iRuleTypeface.FREE_SANS), GEORGIA(
			"Georgia", iRuleTypeface.DROID_SERIF_REGULAR), VERDANA("Verdana",
			iRuleTypeface.DROID_SANS), TREBUCHET_MS("Trebuchet MS",
			iRuleTypeface.DROID_SANS), AMERICAN_TYPEWRITER(
			"American Typewriter", iRuleTypeface.DROID_SANS_MONO), GEEZA_PRO(
			"Geeza Pro", iRuleTypeface.FREE_SANS), THONBURI("Thonburi",
			iRuleTypeface.FREE_SANS);

	private String name;
	private Typeface typeface;

	Font(String n, iRuleTypeface t) {
		name = n;
		typeface = t.typeface;
	}

	public Typeface typeFace() {
		return typeface;
	}

	@Override
	public String toString() {
		return name;
	}

	private static Font getEnum(String value) {
		for (Font v : values())
			if (v.toString().equalsIgnoreCase(value))
				return v;
		return Font.GEORGIA;
	}
	
	public static Typeface getTypeface(String font) {
		return Font.getEnum(font).typeFace();
	}

	/**
	 * iRuleTypefaces represents a static Typeface for fonts provided with
	 * iRule. FreeSans, FreeSerif, and FreeMono are loaded from the app
	 * assets; DroidSerif-Regular (Georgia), DroidSans (Verdana, Trebuchet MS)
	 * and DroidSansMono (American Typewriter) are created from the system
	 * serif, sans-serif and monospace families.
	 * 
	 */
	private static enum iRuleTypeface {
		FREE_SANS(Typeface.createFromAsset(GlobalApplication.getApplication()
				.getAssets(), "fonts/FreeSans.ttf")), FREE_SERIF(
				Typeface.createFromAsset(GlobalApplication.getApplication()
						.getAssets(), "fonts/FreeSerif.ttf")), FREE_MONO(
				Typeface.createFromAsset(GlobalApplication.getApplication()
						.getAssets(), "fonts/FreeMono.ttf")), DROID_SERIF_REGULAR(
				Typeface.create(Typeface.SERIF, Typeface.NORMAL)), DROID_SANS(
				Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)), DROID_SANS_MONO(
				Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		private Typeface typeface;

		iRuleTypeface(Typeface t) {
			typeface = t;
		}
	}
}
